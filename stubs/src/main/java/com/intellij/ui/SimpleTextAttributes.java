// Stand-in for the host: SimpleTextAttributes, the style and colour of a text fragment.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Font;

import org.jetbrains.annotations.Nullable;

public class SimpleTextAttributes {
  public static final int STYLE_PLAIN = Font.PLAIN;

  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, null);
  /**
   * These colours are fixed in this stub, while the platform takes the grey and selection colours
   * from the current theme.
   */
  public static final SimpleTextAttributes GRAYED_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);
  public static final SimpleTextAttributes ERROR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.RED);
  public static final SimpleTextAttributes SELECTED_SIMPLE_CELL_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, null);

  private final int myStyle;
  private final @Nullable Color myFgColor;

  public SimpleTextAttributes(int style, @Nullable Color fgColor) {
    myStyle = style;
    myFgColor = fgColor;
  }

  public int getStyle() {
    return myStyle;
  }

  public @Nullable Color getFgColor() {
    return myFgColor;
  }
}
