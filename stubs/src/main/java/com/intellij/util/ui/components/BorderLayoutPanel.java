// Stand-in for the host: BorderLayoutPanel, a JPanel with a BorderLayout and chainable adders.
package com.intellij.util.ui.components;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class BorderLayoutPanel extends JPanel {
  public BorderLayoutPanel() {
    super(new BorderLayout());
  }

  public @NotNull BorderLayoutPanel addToCenter(@NotNull Component component) {
    add(component, BorderLayout.CENTER);
    return this;
  }

  public @NotNull BorderLayoutPanel addToTop(@NotNull Component component) {
    add(component, BorderLayout.NORTH);
    return this;
  }

  public @NotNull BorderLayoutPanel addToBottom(@NotNull Component component) {
    add(component, BorderLayout.SOUTH);
    return this;
  }

  public @NotNull BorderLayoutPanel addToLeft(@NotNull Component component) {
    add(component, BorderLayout.WEST);
    return this;
  }

  public @NotNull BorderLayoutPanel addToRight(@NotNull Component component) {
    add(component, BorderLayout.EAST);
    return this;
  }
}
