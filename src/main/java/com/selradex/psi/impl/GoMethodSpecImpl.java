/*
 * Represents one entry of an interface body: a named method with a signature, or an embedded
 * interface written as a type name. An embedded interface has no signature and does have a type
 * reference. The receiver type is the interface the spec sits in. getArity counts the declared
 * parameters.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoMethodSpecStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoMethodSpecImpl extends GoNamedElementImpl<GoMethodSpecStub> implements GoMethodSpec {
  public GoMethodSpecImpl(@NotNull GoMethodSpecStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoMethodSpecImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitMethodSpec(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoSignature getSignature(@Nullable PsiElement context) {
    return GoPsiImplUtil.getSignature(this, context);
  }

  @Nullable
  @Override
  public GoSignature getSignature() {
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoSignature.class);
  }

  @Nullable
  @Override
  public GoTypeReferenceExpression getTypeReferenceExpression() {
    // Set for an embedded interface; GoPsiImplUtil.getBaseTypesReferences treats a spec without a
    // signature but with this reference as a base interface.
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoTypeReferenceExpression.class);
  }

  @Nullable
  @Override
  public PsiElement getIdentifier() {
    return findChildByType(GoTypes.IDENTIFIER);
  }

  @Nullable
  @Override
  public GoType getGoTypeInner(@Nullable ResolveState context) {
    return GoPsiImplUtil.getGoTypeInner(this, context);
  }

  @Nullable
  @Override
  public GoType getReceiverType() {
    return GoPsiImplUtil.getReceiverType(this);
  }

  @Override
  public int getArity() {
    // Each name counts once and an unnamed parameter counts as one, so (a, b int, s string) gives
    // 3 and (int, string) gives 2; -1 without a signature or parameter list.
    return GoPsiImplUtil.getArity(this);
  }
}
