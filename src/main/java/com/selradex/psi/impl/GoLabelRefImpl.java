/*
 * Label reference node with one identifier child that resolves through a reference from
 * GoPsiImplUtil; visitors get typed double dispatch.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoLabelRef;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;

public class GoLabelRefImpl extends GoCompositeElementImpl implements GoLabelRef {
  public GoLabelRefImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitLabelRef(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A Go visitor is routed to visitLabelRef, while any other visitor takes the generic
    // superclass path, so generic tree walks still reach this node.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public PsiElement getIdentifier() {
    return notNullChild(findChildByType(GoTypes.IDENTIFIER));
  }

  @NotNull
  @Override
  public PsiReference getReference() {
    return GoPsiImplUtil.getReference(this);
  }
}
