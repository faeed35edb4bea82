// Stand-in for the host: EditorWindow, the editor of an injected fragment, shown inside its host editor.
package com.intellij.injected.editor;

import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.NotNull;

public interface EditorWindow extends Editor {
  /** The editor of the host file. */
  @NotNull
  Editor getDelegate();
}
