/*
 * Gives a && expression its visitor dispatch, through visitAndExpr for Go visitors, and its
 * operator token.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoAndExpr;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class GoAndExprImpl extends GoBinaryExprImpl implements GoAndExpr {
  public GoAndExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitAndExpr(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  /**
   * The lookup goes through notNullChild, so a missing && token is reported instead of being
   * returned silently as null.
   */
  @NotNull
  @Override
  public PsiElement getCondAnd() {
    return notNullChild(findChildByType(GoTypes.COND_AND));
  }
}
