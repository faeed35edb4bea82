/*
 * Stub-backed PSI element for a function's result part, built either from an EmptyStub, which
 * carries no data of its own, or from a parsed node. It may hold a parameter list, a single type
 * and parentheses, each looked up on demand, and leaves the void check to GoPsiImplUtil.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.EmptyStub;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoResultImpl extends GoStubbedElementImpl<EmptyStub<GoResult>> implements GoResult {
  public GoResultImpl(@NotNull EmptyStub<GoResult> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoResultImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitResult(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  /**
   * getParameters and getType use the stub-child lookup, whereas the paren getters search token
   * children with findChildByType; all four return null when their part is absent.
   */
  @Nullable
  @Override
  public GoParameters getParameters() {
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoParameters.class);
  }

  @Nullable
  @Override
  public GoType getType() {
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoType.class);
  }

  @Nullable
  @Override
  public PsiElement getLparen() {
    return findChildByType(GoTypes.LPAREN);
  }

  @Nullable
  @Override
  public PsiElement getRparen() {
    return findChildByType(GoTypes.RPAREN);
  }

  @Override
  public boolean isVoid() {
    return GoPsiImplUtil.isVoid(this);
  }
}
