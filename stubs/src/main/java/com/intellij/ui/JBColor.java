// Stand-in for the host: JBColor, theme-aware colours.
package com.intellij.ui;

import java.awt.Color;

import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

public class JBColor extends Color {
  public JBColor(@NotNull Color regular, @NotNull Color dark) {
    super(regular.getRGB(), true);
  }

  /** The text colour of labels. */
  public static @NotNull Color foreground() {
    Color color = UIManager.getColor("Label.foreground");
    return color != null ? color : Color.BLACK;
  }
}
