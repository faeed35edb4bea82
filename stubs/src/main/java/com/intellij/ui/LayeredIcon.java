// Stand-in for the host: LayeredIcon, icons painted on top of each other, each with an offset.
package com.intellij.ui;

import com.intellij.ui.icons.IconReplacer;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LayeredIcon implements Icon {
  private final Icon[] myIcons;
  private final int[] myHShifts;
  private final int[] myVShifts;

  public LayeredIcon(int layerCount) {
    myIcons = new Icon[layerCount];
    myHShifts = new int[layerCount];
    myVShifts = new int[layerCount];
  }

  public static @NotNull LayeredIcon create(Icon backgroundIcon, Icon foregroundIcon) {
    LayeredIcon result = new LayeredIcon(2);
    result.setIcon(backgroundIcon, 0);
    result.setIcon(foregroundIcon, 1);
    return result;
  }

  public void setIcon(Icon icon, int layer) {
    setIcon(icon, layer, 0, 0);
  }

  public void setIcon(Icon icon, int layer, int hShift, int vShift) {
    myIcons[layer] = icon;
    myHShifts[layer] = hShift;
    myVShifts[layer] = vShift;
  }

  public @Nullable Icon getIcon(int layer) {
    return myIcons[layer];
  }

  /** A copy whose layers went through the replacer. */
  public @NotNull LayeredIcon replaceBy(@NotNull IconReplacer replacer) {
    LayeredIcon result = new LayeredIcon(myIcons.length);
    for (int i = 0; i < myIcons.length; i++) {
      result.setIcon(myIcons[i] == null ? null : replacer.replaceIcon(myIcons[i]), i, myHShifts[i], myVShifts[i]);
    }
    return result;
  }

  /**
   * A negative shift paints that layer left of or above the given point, and the width and height
   * below count only from zero, whereas the platform's LayeredIcon moves the paint origin so the
   * farthest-shifted layer starts at the point and sizes the icon from it.
   */
  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    for (int i = 0; i < myIcons.length; i++) {
      if (myIcons[i] != null) myIcons[i].paintIcon(c, g, x + myHShifts[i], y + myVShifts[i]);
    }
  }

  @Override
  public int getIconWidth() {
    int width = 0;
    for (int i = 0; i < myIcons.length; i++) {
      if (myIcons[i] != null) width = Math.max(width, myHShifts[i] + myIcons[i].getIconWidth());
    }
    return width;
  }

  @Override
  public int getIconHeight() {
    int height = 0;
    for (int i = 0; i < myIcons.length; i++) {
      if (myIcons[i] != null) height = Math.max(height, myVShifts[i] + myIcons[i].getIconHeight());
    }
    return height;
  }
}
