/*
 * Common stub-backed implementation behind Go type elements, built either from a stub or from a
 * parsed node. Its two structural accessors, the name reference and the type arguments, read stub
 * children. The semantic queries take the element and an optional ResolveState and forward them
 * unchanged: underlying type, resolve, presentation text and rebinding to an instantiation.
 * Subclasses such as the type list override accept so that visitors see their own visit method.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeArguments;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoVisitorBase;
import com.selradex.psi.impl.generics.GoInstantiatedElement;
import com.selradex.psi.impl.generics.GoInstantiatedType;
import com.selradex.stubs.GoTypeStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the type elements. Underlying types, resolve and presentation follow the Go spec and
 * live in GoPsiImplUtil, so light types can share them.
 */
public class GoTypeImpl extends GoStubbedElementImpl<GoTypeStub> implements GoType {
  public GoTypeImpl(@NotNull GoTypeStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  public GoTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitType(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Non-Go visitors fall back to the base class dispatch; Go visitors are sent to visitType or
    // to a subclass override.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoTypeReferenceExpression getTypeReferenceExpression() {
    // Non-null only when the type is written as a name, such as Duration in time.Duration.
    // GoTypeUtil.isNamedType relies on this, so literal types like []int must give null here.
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoTypeReferenceExpression.class);
  }

  @Nullable
  @Override
  public GoTypeArguments getTypeArguments() {
    // The bracketed arguments of a written instantiation such as List[int]; null when no brackets
    // are written.
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoTypeArguments.class);
  }

  @NotNull
  @Override
  public GoType getUnderlyingType(@Nullable ResolveState context) {
    return GoPsiImplUtil.getUnderlyingType(this, context);
  }

  @NotNull
  @Override
  public GoType getContextlessUnderlyingType() {
    // Same helper as getUnderlyingType with no ResolveState, for callers that have no resolve
    // context to offer.
    return GoPsiImplUtil.getUnderlyingType(this, null);
  }

  @Nullable
  @Override
  public PsiElement resolve(@Nullable ResolveState context) {
    return GoPsiImplUtil.resolveType(this, context);
  }

  @NotNull
  @Override
  public String getPresentationText() {
    return GoPsiImplUtil.getPresentationText(this);
  }

  @NotNull
  @Override
  public GoInstantiatedType toInstantiated() {
    // Wraps this element through GoInstantiatedType.createTrivial without looking at any resolve
    // context.
    return GoInstantiatedType.createTrivial(this);
  }

  @NotNull
  @Override
  public GoType withInstantiation(@Nullable GoInstantiatedElement instantiation) {
    // A null instantiation is handed to the helper as is; the helper decides what that yields.
    return GoPsiImplUtil.withInstantiation(this, instantiation);
  }
}
