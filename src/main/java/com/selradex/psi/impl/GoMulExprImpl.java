/*
 * Represents a binary expression whose operator is one of *, /, %, <<, >>, & and &^. The operands
 * and their types come from GoBinaryExprImpl; this class only exposes the operator token. In a
 * complete expression only the getter for its own operator returns a token, because the operators
 * of nested operands sit inside child nodes.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoMulExpr;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoMulExprImpl extends GoBinaryExprImpl implements GoMulExpr {
  public GoMulExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitMulExpr(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public PsiElement getBitAnd() {
    // The binary and; the unary address-of & belongs to a unary expression, whose type is a
    // pointer.
    return findChildByType(GoTypes.BIT_AND);
  }

  @Nullable
  @Override
  public PsiElement getBitClear() {
    return findChildByType(GoTypes.BIT_CLEAR);
  }

  @Nullable
  @Override
  public PsiElement getMul() {
    return findChildByType(GoTypes.MUL);
  }

  @Nullable
  @Override
  public PsiElement getQuotient() {
    return findChildByType(GoTypes.QUOTIENT);
  }

  @Nullable
  @Override
  public PsiElement getRemainder() {
    return findChildByType(GoTypes.REMAINDER);
  }

  @Nullable
  @Override
  public PsiElement getShiftLeft() {
    // In GoPsiImplUtil's expression types a shift, unlike the other operators here, takes the type
    // of its left operand alone.
    return findChildByType(GoTypes.SHIFT_LEFT);
  }

  @Nullable
  @Override
  public PsiElement getShiftRight() {
    return findChildByType(GoTypes.SHIFT_RIGHT);
  }
}
