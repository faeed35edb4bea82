// Stand-in for the host: when the formatter wraps a block onto a new line.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

public enum WrapType {
  ALWAYS,
  NORMAL,
  NONE,
  CHOP_DOWN_IF_LONG;

  /** From the numbers code style settings keep: 0 do not wrap, 1 wrap as needed, 2 wrap always, 4 chop down if long. */
  public static @NotNull WrapType byLegacyRepresentation(int value) {
    switch (value) {
      case 1: return NORMAL;
      case 2: return ALWAYS;
      case 4: return CHOP_DOWN_IF_LONG;
      default: return NONE;
    }
  }
}
