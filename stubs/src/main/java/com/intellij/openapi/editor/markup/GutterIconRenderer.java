// Stand-in for the host: GutterIconRenderer, an icon in the editor's gutter.
package com.intellij.openapi.editor.markup;

public abstract class GutterIconRenderer {
  public enum Alignment {
    LEFT, RIGHT, CENTER
  }
}
