// Stand-in for the host: EditorColorsScheme, the fonts and colors of editors.
package com.intellij.openapi.editor.colors;

import java.util.Properties;

import org.jetbrains.annotations.NotNull;

public interface EditorColorsScheme {
  @NotNull String getName();

  @NotNull Properties getMetaProperties();

  void setEditorFontName(String fontName);

  void setEditorFontSize(int fontSize);
}
