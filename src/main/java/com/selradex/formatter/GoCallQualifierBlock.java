/*
 * Builds a non-leaf formatting block covering a call's qualifier up to, but not including, its
 * identifier. Children are produced on first request by GoFormatterUtil.addSubBlocks, with the
 * qualifier and identifier nodes as bounds, and then cached for later calls.
 */
package com.selradex.formatter;

import com.intellij.formatting.Block;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GoCallQualifierBlock extends GoFormattingBlock {

  private final PsiElement myQualifier;
  private final PsiElement myIdentifier;
  private final TextRange myRange;

  private List<Block> mySubBlocks;

  GoCallQualifierBlock(@NotNull GoFormattingBlock parent,
                       @NotNull ASTNode node,
                       @NotNull PsiElement qualifier,
                       @NotNull PsiElement identifier) {
    super(parent, node, null, null, null, null);
    myQualifier = qualifier;
    myIdentifier = identifier;
    // The end is the identifier's start offset, so the identifier itself lies outside this block;
    // for example, a qualifier at 10 and an identifier at 12 give the range 10..12.
    myRange = TextRange.create(myQualifier.getTextRange().getStartOffset(), myIdentifier.getTextRange().getStartOffset());
  }

  @Override
  @NotNull
  public List<Block> getSubBlocks() {
    if (mySubBlocks == null) {
      mySubBlocks = new ArrayList<>();
      GoFormatterUtil.addSubBlocks(this, myQualifier.getNode(), myIdentifier.getNode(), mySubBlocks);
    }
    return mySubBlocks;
  }

  @Override
  public boolean isLeaf() {
    return false;
  }

  @NotNull
  @Override
  public TextRange getTextRange() {
    return myRange;
  }
}
