// Stand-in for the host: EmptyIcon, a blank icon of a given size.
package com.intellij.util.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class EmptyIcon implements Icon {
  public static final Icon ICON_16 = create(16);

  private final int myWidth;
  private final int myHeight;

  protected EmptyIcon(int width, int height) {
    myWidth = width;
    myHeight = height;
  }

  public static @NotNull EmptyIcon create(int size) {
    return new EmptyIcon(size, size);
  }

  public static @NotNull EmptyIcon create(int width, int height) {
    return new EmptyIcon(width, height);
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
  }

  /**
   * Unscaled here, where the host's EmptyIcon scales its size for HiDPI screens.
   */
  @Override
  public int getIconWidth() {
    return myWidth;
  }

  @Override
  public int getIconHeight() {
    return myHeight;
  }
}
