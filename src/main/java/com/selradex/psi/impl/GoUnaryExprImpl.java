/*
 * Wraps a parsed unary expression node. Its getters look up the operand and the operator token
 * among the node's children, and the two accept overloads send Go visitors to visitUnaryExpr.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoUnaryExprImpl extends GoExpressionImpl implements GoUnaryExpr {
  public GoUnaryExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitUnaryExpr(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A Go-specific visitor is dispatched to visitUnaryExpr, and any other visitor takes the
    // generic path of the base class.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoExpression getExpression() {
    // The single operand, such as p in *p or ch in <-ch; null when the source is incomplete and
    // has no operand yet.
    return GoParserPsiTreeUtil.getChildOfType(this, GoExpression.class);
  }

  @Nullable
  @Override
  public PsiElement getBitAnd() {
    // Each token getter returns that operator's child element, or null when the expression uses a
    // different operator.
    return findChildByType(GoTypes.BIT_AND);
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
  public PsiElement getMul() {
    return findChildByType(GoTypes.MUL);
  }

  @Nullable
  @Override
  public PsiElement getNot() {
    return findChildByType(GoTypes.NOT);
  }

  @Nullable
  @Override
  public PsiElement getPlus() {
    return findChildByType(GoTypes.PLUS);
  }

  @Nullable
  @Override
  public PsiElement getArrow() {
    return findChildByType(GoTypes.ARROW);
  }

  @Nullable
  @Override
  public PsiElement getTilde() {
    return findChildByType(GoTypes.TILDE);
  }

  @Nullable
  @Override
  public PsiElement getOperator() {
    // Unlike the token getters above, this lookup is left to GoPsiImplUtil, and its result may be
    // null.
    return GoPsiImplUtil.getOperator(this);
  }
}
