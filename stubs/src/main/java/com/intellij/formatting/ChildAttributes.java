// Stand-in for the host: the indent and alignment a new child of a block gets (for Enter).
package com.intellij.formatting;

import org.jetbrains.annotations.Nullable;

public class ChildAttributes {
  private final Indent myChildIndent;
  private final Alignment myAlignment;

  public ChildAttributes(@Nullable Indent childIndent, @Nullable Alignment alignment) {
    myChildIndent = childIndent;
    myAlignment = alignment;
  }
}
