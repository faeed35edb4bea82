// Stand-in for the host: JBBox, a box layout container (a plain Swing Box).
package com.intellij.ui.components;

import javax.swing.Box;
import javax.swing.BoxLayout;

import org.jetbrains.annotations.NotNull;

public class JBBox extends Box {
  public JBBox(int axis) {
    super(axis);
  }

  public static @NotNull JBBox createVerticalBox() {
    return new JBBox(BoxLayout.Y_AXIS);
  }
}
