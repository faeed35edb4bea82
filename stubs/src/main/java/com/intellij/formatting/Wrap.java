// Stand-in for the host: how a block may be wrapped onto a new line.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

public class Wrap {
  private final WrapType myType;
  private final boolean myWrapFirstElement;

  private Wrap(@NotNull WrapType type, boolean wrapFirstElement) {
    myType = type;
    myWrapFirstElement = wrapFirstElement;
  }

  public static @NotNull Wrap createWrap(@NotNull WrapType type, boolean wrapFirstElement) {
    return new Wrap(type, wrapFirstElement);
  }

  /** The type as a number kept in code style settings, see {@link WrapType#byLegacyRepresentation}. */
  public static @NotNull Wrap createWrap(int type, boolean wrapFirstElement) {
    return new Wrap(WrapType.byLegacyRepresentation(type), wrapFirstElement);
  }

  public @NotNull WrapType getType() {
    return myType;
  }
}
