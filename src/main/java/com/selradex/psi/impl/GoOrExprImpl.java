/*
 * Represents a logical or, a || b, whose operands come from GoBinaryExprImpl. Its only member of
 * its own is the || token.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoOrExpr;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class GoOrExprImpl extends GoBinaryExprImpl implements GoOrExpr {
  public GoOrExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitOrExpr(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public PsiElement getCondOr() {
    // The || token is declared non-null, unlike the optional operator getters of other binary
    // expression nodes.
    return notNullChild(findChildByType(GoTypes.COND_OR));
  }
}
