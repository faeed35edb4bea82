// Stand-in for the host: DefaultRawTypedHandler, types a char into an editor as one undoable step.
package com.intellij.openapi.editor.impl;

public class DefaultRawTypedHandler {
  /** The stand-in host keeps no undo history, so there is no step to join. */
  public void beginUndoablePostProcessing() {
  }
}
