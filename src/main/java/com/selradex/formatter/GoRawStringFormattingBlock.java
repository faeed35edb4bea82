/*
 * Lets the formatter pass through a multiline raw string literal without changing its text. The
 * literal is cut into line slices, each after the first beginning at its line break. Every pair of
 * adjacent slices gets read-only spacing, so the formatter keeps the text inside the literal as it
 * is. The slices are built on first request and cached, and the block itself gets no indent.
 */
package com.selradex.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.formatter.common.AbstractBlock;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GoRawStringFormattingBlock extends GoFormattingBlock {
  /**
   * Cached slices; null until first requested.
   */
  private List<Block> mySubBlocks;

  GoRawStringFormattingBlock(@NotNull GoFormattingBlock parent,
                             @NotNull ASTNode node,
                             @Nullable Alignment alignment,
                             @Nullable GoChildrenAlignment childrenAlignment) {
    super(parent, node, alignment, Indent.getNoneIndent(), null, childrenAlignment);
  }

  @NotNull
  @Override
  public List<Block> getSubBlocks() {
    if (mySubBlocks == null) {
      mySubBlocks = buildSubBlocks();
    }
    return mySubBlocks;
  }

  @NotNull
  private List<Block> buildSubBlocks() {
    List<Block> childBlocks = new SmartList<>();
    int startOffset = 0;
    final CharSequence chars = getNode().getChars();
    // one read-only block per line, each starting at its line break
    for (int i = 0, length = chars.length(); i < length; i++) {
      if (chars.charAt(i) == '\n') {
        // A break sitting at the current slice start opens that slice rather than ending an empty
        // one. For "`a\nb`" the slices are "`a" (0..2) and "\nb`" (2..5).
        if (i > startOffset) {
          childBlocks.add(new PartialBlock(getNode(), new TextRange(startOffset, i)));
          startOffset = i;
        }
      }
    }
    // Text after the last break, or the whole literal if it has no break, becomes the final slice.
    if (startOffset < chars.length()) {
      childBlocks.add(new PartialBlock(getNode(), new TextRange(startOffset, chars.length())));
    }
    return childBlocks;
  }

  @Override
  public boolean isLeaf() {
    return false;
  }

  @Nullable
  @Override
  public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    if (child1 instanceof PartialBlock && child2 instanceof PartialBlock) {
      return Spacing.getReadOnlySpacing();
    }
    return super.getSpacing(child1, child2);
  }

  private static class PartialBlock extends AbstractBlock {
    private final TextRange myTextRange;

    protected PartialBlock(@NotNull ASTNode node, @NotNull TextRange textRange) {
      super(node, null, null);
      // Ranges are built relative to the literal and shifted here to file offsets.
      myTextRange = textRange.shiftRight(myNode.getTextRange().getStartOffset());
    }

    @Override
    protected List<Block> buildChildren() {
      return ContainerUtil.emptyList();
    }

    @Nullable
    @Override
    public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
      return null;
    }

    @Override
    public boolean isLeaf() {
      return false;
    }

    @NotNull
    @Override
    public TextRange getTextRange() {
      return myTextRange;
    }

    @Override
    public String toString() {
      int start = myNode.getTextRange().getStartOffset();
      // Converts back to literal-relative offsets to return the slice text.
      return myNode.getChars().subSequence(myTextRange.getStartOffset() - start, myTextRange.getEndOffset() - start).toString();
    }
  }
}
