/*
 * Comparison expression node for ==, !=, <, <=, > and >=. The operands and the generic operator
 * come from GoBinaryExprImpl. Each getter here looks for one token type among the direct children.
 * For a < b only getLess is non-null, because tokens inside the operands are not direct children.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoConditionalExpr;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoConditionalExprImpl extends GoBinaryExprImpl implements GoConditionalExpr {
  public GoConditionalExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    // Overrides the binary-expression dispatch so Go visitors receive visitConditionalExpr for
    // comparisons.
    visitor.visitConditionalExpr(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public PsiElement getEq() {
    return findChildByType(GoTypes.EQ);
  }

  @Nullable
  @Override
  public PsiElement getGreater() {
    return findChildByType(GoTypes.GREATER);
  }

  @Nullable
  @Override
  public PsiElement getGreaterOrEqual() {
    return findChildByType(GoTypes.GREATER_OR_EQUAL);
  }

  @Nullable
  @Override
  public PsiElement getLess() {
    // LESS and LESS_OR_EQUAL are separate token types, so a <= b leaves this null.
    return findChildByType(GoTypes.LESS);
  }

  @Nullable
  @Override
  public PsiElement getLessOrEqual() {
    return findChildByType(GoTypes.LESS_OR_EQUAL);
  }

  @Nullable
  @Override
  public PsiElement getNotEq() {
    return findChildByType(GoTypes.NOT_EQ);
  }
}
