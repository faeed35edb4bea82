// Stand-in for the host: ScrollPaneFactory, makes scroll panes.
package com.intellij.ui;

import java.awt.Component;

import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;

public final class ScrollPaneFactory {
  private ScrollPaneFactory() {
  }

  public static @NotNull JScrollPane createScrollPane(Component view) {
    return new JScrollPane(view);
  }
}
