// Stand-in for the host: how far a block is indented from its parent.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

public class Indent {
  public enum Type {
    NONE,
    NORMAL,
    CONTINUATION,
    CONTINUATION_WITHOUT_FIRST,
    SPACES
  }

  private static final Indent NONE = new Indent(Type.NONE, 0, false, false);
  private static final Indent NORMAL = new Indent(Type.NORMAL, 0, false, false);
  private static final Indent CONTINUATION = new Indent(Type.CONTINUATION, 0, false, false);
  private static final Indent CONTINUATION_WITHOUT_FIRST = new Indent(Type.CONTINUATION_WITHOUT_FIRST, 0, false, false);

  private final Type myType;
  private final int mySpaces;
  /**
   * In this stub this flag and the next are only stored and never read, while IntelliJ's formatter
   * uses both when it works out a block's indent.
   */
  private final boolean myRelativeToDirectParent;
  private final boolean myEnforceIndentToChildren;

  private Indent(@NotNull Type type, int spaces, boolean relativeToDirectParent, boolean enforceIndentToChildren) {
    myType = type;
    mySpaces = spaces;
    myRelativeToDirectParent = relativeToDirectParent;
    myEnforceIndentToChildren = enforceIndentToChildren;
  }

  public static @NotNull Indent getNoneIndent() {
    return NONE;
  }

  public static @NotNull Indent getNormalIndent() {
    return NORMAL;
  }

  public static @NotNull Indent getNormalIndent(boolean relativeToDirectParent) {
    return relativeToDirectParent ? new Indent(Type.NORMAL, 0, true, false) : NORMAL;
  }

  public static @NotNull Indent getContinuationIndent() {
    return CONTINUATION;
  }

  /** A continuation indent for every line of the block but its first. */
  public static @NotNull Indent getContinuationWithoutFirstIndent() {
    return CONTINUATION_WITHOUT_FIRST;
  }

  public static @NotNull Indent getSpaceIndent(int spaces) {
    return new Indent(Type.SPACES, spaces, false, false);
  }

  public static @NotNull Indent getIndent(@NotNull Type type, boolean relativeToDirectParent, boolean enforceIndentToChildren) {
    return new Indent(type, 0, relativeToDirectParent, enforceIndentToChildren);
  }

  public @NotNull Type getType() {
    return myType;
  }

  public int getSpaces() {
    return mySpaces;
  }

  @Override
  public String toString() {
    return myType == Type.SPACES ? "SPACES(" + mySpaces + ")" : myType.toString();
  }
}
