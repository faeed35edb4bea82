/*
 * Wraps the operator token of an assignment: plain = or a compound form such as += or <<=.
 * getOperator returns the first child without checking its token type. Each named getter searches
 * the direct children for one specific token type and returns null unless that token is present.
 * Callers can therefore either take the generic token or test for one particular operator.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoAssignOp;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAssignOpImpl extends GoCompositeElementImpl implements GoAssignOp {
  public GoAssignOpImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitAssignOp(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Typed dispatch to visitAssignOp for Go visitors, generic handling otherwise.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public PsiElement getOperator() {
    // No token check is made. For x <<= 1 this is the <<= token, and for any other content it is
    // simply whatever child comes first.
    return getFirstChild();
  }

  @Nullable
  @Override
  public PsiElement getAssign() {
    // Only the plain = token matches here. A compound operator leaves this null, so it separates
    // simple from compound assignment.
    return findChildByType(GoTypes.ASSIGN);
  }

  @Nullable
  @Override
  public PsiElement getBitAndAssign() {
    return findChildByType(GoTypes.BIT_AND_ASSIGN);
  }

  @Nullable
  @Override
  public PsiElement getBitClearAssign() {
    return findChildByType(GoTypes.BIT_CLEAR_ASSIGN);
  }

  @Nullable
  @Override
  public PsiElement getBitOrAssign() {
    return findChildByType(GoTypes.BIT_OR_ASSIGN);
  }

  @Nullable
  @Override
  public PsiElement getBitXorAssign() {
    return findChildByType(GoTypes.BIT_XOR_ASSIGN);
  }

  @Nullable
  @Override
  public PsiElement getMinusAssign() {
    return findChildByType(GoTypes.MINUS_ASSIGN);
  }

  @Nullable
  @Override
  public PsiElement getMulAssign() {
    return findChildByType(GoTypes.MUL_ASSIGN);
  }

  @Nullable
  @Override
  public PsiElement getPlusAssign() {
    return findChildByType(GoTypes.PLUS_ASSIGN);
  }

  @Nullable
  @Override
  public PsiElement getQuotientAssign() {
    // Like every getter below, this matches a single token type exactly. A test for one compound
    // form never matches another.
    return findChildByType(GoTypes.QUOTIENT_ASSIGN);
  }

  @Nullable
  @Override
  public PsiElement getRemainderAssign() {
    return findChildByType(GoTypes.REMAINDER_ASSIGN);
  }

  @Nullable
  @Override
  public PsiElement getShiftLeftAssign() {
    return findChildByType(GoTypes.SHIFT_LEFT_ASSIGN);
  }

  @Nullable
  @Override
  public PsiElement getShiftRightAssign() {
    return findChildByType(GoTypes.SHIFT_RIGHT_ASSIGN);
  }
}
