// Stand-in for the host: a formatting block over a syntax node whose sub-blocks are built once, on first use.
package com.intellij.psi.formatter.common;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiWhiteSpace;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractBlock implements ASTBlock {
  @NotNull protected final ASTNode myNode;
  @Nullable protected final Wrap myWrap;
  @Nullable protected final Alignment myAlignment;
  private List<Block> mySubBlocks;

  protected AbstractBlock(@NotNull ASTNode node, @Nullable Wrap wrap, @Nullable Alignment alignment) {
    myNode = node;
    myWrap = wrap;
    myAlignment = alignment;
  }

  protected abstract List<Block> buildChildren();

  @NotNull
  @Override
  public TextRange getTextRange() {
    return myNode.getTextRange();
  }

  @NotNull
  @Override
  public List<Block> getSubBlocks() {
    if (mySubBlocks == null) mySubBlocks = buildChildren();
    return mySubBlocks;
  }

  @Nullable
  @Override
  public Wrap getWrap() {
    return myWrap;
  }

  @Nullable
  @Override
  public Indent getIndent() {
    return null;
  }

  @Nullable
  @Override
  public Alignment getAlignment() {
    return myAlignment;
  }

  @NotNull
  @Override
  public ASTNode getNode() {
    return myNode;
  }

  @NotNull
  @Override
  public ChildAttributes getChildAttributes(int newChildIndex) {
    // This stub always gives a null alignment for a new child, whereas the host's AbstractBlock
    // passes its first child's alignment.
    return new ChildAttributes(getChildIndent(), null);
  }

  @Nullable
  protected Indent getChildIndent() {
    return null;
  }

  /** Whether the node ends in a parse error, i.e. its text is not finished yet. */
  @Override
  public boolean isIncomplete() {
    ASTNode last = myNode.getLastChildNode();
    while (last != null && last.getPsi() instanceof PsiWhiteSpace) last = last.getTreePrev();
    return last != null && last.getPsi() instanceof PsiErrorElement;
  }
}
