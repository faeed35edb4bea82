// Stand-in for the host: RowIcon, icons painted side by side.
package com.intellij.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class RowIcon implements Icon {
  private final Icon[] myIcons;

  public RowIcon(int iconCount) {
    myIcons = new Icon[iconCount];
  }

  public void setIcon(Icon icon, int index) {
    myIcons[index] = icon;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    int offset = 0;
    for (Icon icon : myIcons) {
      if (icon == null) continue;
      icon.paintIcon(c, g, x + offset, y);
      offset += icon.getIconWidth();
    }
  }

  @Override
  public int getIconWidth() {
    int width = 0;
    for (Icon icon : myIcons) {
      if (icon != null) width += icon.getIconWidth();
    }
    return width;
  }

  @Override
  public int getIconHeight() {
    int height = 0;
    for (Icon icon : myIcons) {
      if (icon != null) height = Math.max(height, icon.getIconHeight());
    }
    return height;
  }
}
