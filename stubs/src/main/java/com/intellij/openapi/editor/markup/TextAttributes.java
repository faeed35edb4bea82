// Stand-in for the host: TextAttributes, the colors and font style of highlighted text.
package com.intellij.openapi.editor.markup;

public class TextAttributes {
  /** Attributes that clear the highlighting beneath them. */
  public static final TextAttributes ERASE_MARKER = new TextAttributes();
}
