// Stand-in for the host: names an offset kept in an offset map while completion changes the document.
package com.intellij.codeInsight.completion;

import org.jetbrains.annotations.NotNull;

public final class OffsetKey {
  private final String myName;
  private final boolean myMovableToRight;

  private OffsetKey(@NotNull String name, boolean movableToRight) {
    myName = name;
    myMovableToRight = movableToRight;
  }

  public static @NotNull OffsetKey create(@NotNull String name) {
    return create(name, true);
  }

  /** movableToRight: text inserted right at the offset goes before it (the offset moves right). */
  public static @NotNull OffsetKey create(@NotNull String name, boolean movableToRight) {
    return new OffsetKey(name, movableToRight);
  }

  public boolean isMovableToRight() {
    return myMovableToRight;
  }

  @Override
  public String toString() {
    return myName;
  }
}
