/*
 * Provides the tree element for one element entry, built from an AST node, whose key, value and
 * colon token are all optional children. GoVisitorBase visitors reach visitElement, and others use
 * the inherited accept path.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoKey;
import com.selradex.psi.GoValue;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoElementImpl extends GoCompositeElementImpl implements GoElement {
  public GoElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitElement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public GoKey getKey() {
    // Key, value and colon are each looked up on their own, so any mix of them may be null and
    // callers must check each one.
    return GoParserPsiTreeUtil.getChildOfType(this, GoKey.class);
  }

  @Override
  @Nullable
  public GoValue getValue() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoValue.class);
  }

  @Override
  @Nullable
  public PsiElement getColon() {
    return findChildByType(GoTypes.COLON);
  }

}
