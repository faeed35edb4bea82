/*
 * Named element for the receiver of a Go method declaration, built from a GoReceiverStub or an AST
 * node. Visitor calls are routed to visitReceiver. Its type is found through a stub child lookup,
 * and its tokens among its direct children. GoPsiImplUtil computes its inner Go type, with an
 * optional resolve context.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoReceiverStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoReceiverImpl extends GoNamedElementImpl<GoReceiverStub> implements GoReceiver {
  public GoReceiverImpl(@NotNull GoReceiverStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoReceiverImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitReceiver(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Non-Go visitors fall back to the superclass, so generic PSI walkers still reach this node.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoType getType() {
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoType.class);
  }

  @Nullable
  @Override
  public PsiElement getComma() {
    return findChildByType(GoTypes.COMMA);
  }

  @NotNull
  @Override
  public PsiElement getLparen() {
    // The left parenthesis is declared non-null, so notNullChild is used instead of returning a
    // possibly missing child.
    return notNullChild(findChildByType(GoTypes.LPAREN));
  }

  @Nullable
  @Override
  public PsiElement getRparen() {
    return findChildByType(GoTypes.RPAREN);
  }

  @Nullable
  @Override
  public PsiElement getIdentifier() {
    // Null for an unnamed receiver, which Go allows when the method never refers to it.
    return findChildByType(GoTypes.IDENTIFIER);
  }

  @Nullable
  @Override
  public GoType getGoTypeInner(@Nullable ResolveState context) {
    return GoPsiImplUtil.getGoTypeInner(this, context);
  }
}
