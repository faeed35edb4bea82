/*
 * Reports a fixed width and height and paints the wrapped icon centred inside that box.
 */
package com.selradex.util;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

/**
 * An icon of a fixed size that paints the given icon centred in it.
 */
public class SizedIcon implements Icon {
  @NotNull private final Icon myDelegate;
  private final int myWidth;
  private final int myHeight;

  public SizedIcon(@NotNull Icon delegate, int width, int height) {
    myDelegate = delegate;
    myWidth = width;
    myHeight = height;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    // Integer division drops the odd pixel, so a 13-pixel icon in a 16-pixel box gets dx 1; a
    // larger icon gets a negative offset and spills over both edges.
    int dx = (myWidth - myDelegate.getIconWidth()) / 2;
    int dy = (myHeight - myDelegate.getIconHeight()) / 2;
    myDelegate.paintIcon(c, g, x + dx, y + dy);
  }

  @Override
  public int getIconWidth() {
    return myWidth;
  }

  @Override
  public int getIconHeight() {
    return myHeight;
  }
}
