/*
 * Builds a non-leaf formatting block that spans a call from its identifier to the end of its
 * argument list, so the formatter can treat that stretch as one unit. The range is fixed in the
 * constructor. Child blocks are built on first request and cached: an identifier block, then
 * whatever GoFormatterUtil.addSubBlocks appends (bounded by the node after the identifier's parent
 * and by the argument list node), then an argument list block.
 */
package com.selradex.formatter;

import com.intellij.formatting.Block;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GoCallArgListBlock extends GoFormattingBlock {

  private final PsiElement myIdentifier;
  private final PsiElement myArgList;
  private final TextRange myRange;

  private List<Block> mySubBlocks;

  GoCallArgListBlock(@NotNull GoFormattingBlock parent,
                     @NotNull ASTNode node,
                     @NotNull PsiElement identifier,
                     @NotNull PsiElement argList) {
    super(parent, node, null, null, null, null);
    myIdentifier = identifier;
    myArgList = argList;
    // The range is taken from two separate elements: it starts where the identifier starts and
    // ends where the argument list ends.
    myRange = TextRange.create(myIdentifier.getTextRange().getStartOffset(), myArgList.getTextRange().getEndOffset());
  }

  @Override
  @NotNull
  public List<Block> getSubBlocks() {
    // The list is built only once, and later calls return the same list.
    if (mySubBlocks == null) {
      mySubBlocks = new ArrayList<>();
      mySubBlocks.add(new GoFormattingBlock(this, myIdentifier.getNode(), null, null, null, null));
      GoFormatterUtil.addSubBlocks(this, myIdentifier.getParent().getNode().getTreeNext(), myArgList.getNode(), mySubBlocks);
      mySubBlocks.add(new GoFormattingBlock(this, myArgList.getNode(), null, null, null, null));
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
