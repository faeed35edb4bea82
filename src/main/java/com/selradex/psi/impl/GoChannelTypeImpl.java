/*
 * Channel type node covering chan T, chan<- T and <-chan T, built from a stub or a tree node. The
 * chan keyword, the arrow and the element type are all nullable children here. The direction is
 * worked out by GoPsiImplUtil from this node and returned as its ChannelDirection value.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoTypeStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoChannelTypeImpl extends GoTypeImpl implements GoChannelType {
  public GoChannelTypeImpl(@NotNull GoTypeStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoChannelTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitChannelType(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoType getType() {
    // The element type may be null, so callers of a half-written channel type must check it.
    return GoParserPsiTreeUtil.getChildOfType(this, GoType.class);
  }

  @Nullable
  @Override
  public PsiElement getArrow() {
    // Presence alone cannot tell chan<- T from <-chan T, since both contain one arrow. Whether it
    // comes before or after chan decides the direction.
    return findChildByType(GoTypes.ARROW);
  }

  @Nullable
  @Override
  public PsiElement getChan() {
    return findChildByType(GoTypes.CHAN);
  }

  @NotNull
  @Override
  public GoPsiImplUtil.ChannelDirection getDirection() {
    // Callers should use this rather than inspecting the arrow themselves.
    return GoPsiImplUtil.getDirection(this);
  }
}
