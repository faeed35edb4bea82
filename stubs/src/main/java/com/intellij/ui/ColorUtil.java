// Stand-in for the host: ColorUtil, colour helpers.
package com.intellij.ui;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public final class ColorUtil {
  private ColorUtil() {
  }

  /** "rrggbb" in lower-case hex, without the alpha. */
  public static @NotNull String toHex(@NotNull Color color) {
    return String.format("%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
  }
}
