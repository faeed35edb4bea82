/*
 * Gives an additive binary expression its visitor dispatch and its operator tokens, while the
 * operands come from GoBinaryExprImpl. A Go visitor is sent to visitAddExpr; any other visitor
 * falls back to the superclass accept.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoAddExpr;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Built from an AST node only, with no stub constructor.
 */
public class GoAddExprImpl extends GoBinaryExprImpl implements GoAddExpr {
  public GoAddExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitAddExpr(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  /**
   * Each operator getter returns the first direct child of its token type or null; in an
   * expression written with +, only getPlus is non-null.
   */
  @Nullable
  @Override
  public PsiElement getBitOr() {
    return findChildByType(GoTypes.BIT_OR);
  }

  @Nullable
  @Override
  public PsiElement getBitXor() {
    return findChildByType(GoTypes.BIT_XOR);
  }

  @Nullable
  @Override
  public PsiElement getMinus() {
    return findChildByType(GoTypes.MINUS);
  }

  @Nullable
  @Override
  public PsiElement getPlus() {
    return findChildByType(GoTypes.PLUS);
  }
}
