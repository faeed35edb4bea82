// Stand-in for the host: the platform GutterIconRenderer.
package com.intellij.openapi.editor.markup;

public abstract class GutterIconRenderer {
public enum Alignment {
    LEFT, RIGHT, CENTER
  }
}
