// Stand-in for the host: blocks sharing an alignment are lined up in the same column.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

public class Alignment {
  private final boolean myAllowBackwardShift;

  private Alignment(boolean allowBackwardShift) {
    myAllowBackwardShift = allowBackwardShift;
  }

  /** allowBackwardShift: earlier blocks may be moved right to line up with a later one. */
  public static @NotNull Alignment createAlignment(boolean allowBackwardShift) {
    return new Alignment(allowBackwardShift);
  }
}
