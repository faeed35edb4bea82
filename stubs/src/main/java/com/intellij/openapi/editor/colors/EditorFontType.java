// Stand-in for the host: EditorFontType, the styles of the editor font.
package com.intellij.openapi.editor.colors;

import java.awt.Font;

import org.jetbrains.annotations.NotNull;

public enum EditorFontType {
  PLAIN, BOLD, ITALIC, BOLD_ITALIC;

  public static @NotNull Font getGlobalPlainFont() {
    return new Font(Font.MONOSPACED, Font.PLAIN, 13);
  }
}
