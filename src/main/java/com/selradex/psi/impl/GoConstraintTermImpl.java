/*
 * Provides the tree element for a constraint term, made of a required type and an optional tilde
 * token. It can be built from a GoConstraintTermStub or from an AST node. GoVisitorBase visitors
 * are routed to visitConstraintTerm, while others use the inherited accept.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoConstraintTerm;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoConstraintTermStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoConstraintTermImpl extends GoStubbedElementImpl<GoConstraintTermStub> implements GoConstraintTerm {
  public GoConstraintTermImpl(@NotNull GoConstraintTermStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoConstraintTermImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitConstraintTerm(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public GoType getType() {
    // The type child is required, so the lookup result passes through notNullChild to back the
    // @NotNull contract.
    return notNullChild(GoParserPsiTreeUtil.getStubChildOfType(this, GoType.class));
  }

  @Override
  @Nullable
  public PsiElement getTilde() {
    return findChildByType(GoTypes.TILDE);
  }

  @Override
  @NotNull
  public boolean hasTilde() {
    // Delegates the tilde check to GoPsiImplUtil rather than testing getTilde for null here.
    return GoPsiImplUtil.hasTilde(this);
  }

}
