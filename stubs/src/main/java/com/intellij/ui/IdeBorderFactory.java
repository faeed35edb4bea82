// Stand-in for the host: IdeBorderFactory, makes borders.
package com.intellij.ui;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;

public final class IdeBorderFactory {
  private IdeBorderFactory() {
  }

  /**
   * This stub uses Swing's plain titled border, not the platform's own titled border.
   */
  public static @NotNull Border createTitledBorder(@NotNull String title) {
    return BorderFactory.createTitledBorder(title);
  }

  public static @NotNull Border createEmptyBorder(@NotNull Insets insets) {
    return new EmptyBorder(insets);
  }
}
