// Stand-in for the host: a block of the formatting model, a range of text with its sub-blocks.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Block {
  @NotNull TextRange getTextRange();

  @NotNull List<Block> getSubBlocks();

  @Nullable Wrap getWrap();

  @Nullable Indent getIndent();

  @Nullable Alignment getAlignment();

  /** The spacing between two adjacent sub-blocks, or null for the default. */
  @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2);

  @NotNull ChildAttributes getChildAttributes(int newChildIndex);

  boolean isIncomplete();

  boolean isLeaf();
}
