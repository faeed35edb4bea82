/*
 * Stub-backed PSI element for a type written by name, optionally qualified, such as Duration or
 * time.Duration. It supplies the identifier, the qualifier child and a PsiReference, and forwards
 * resolution to GoPsiImplUtil. GoTypeParametersAwareTypeReference casts its element to this type
 * and, when the qualifier is itself a type reference expression, searches the package that
 * qualifier resolves to.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoQualifier;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoTypeReferenceExpressionStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypeReferenceExpressionImpl extends GoStubbedElementImpl<GoTypeReferenceExpressionStub> implements GoTypeReferenceExpression {
  public GoTypeReferenceExpressionImpl(@NotNull GoTypeReferenceExpressionStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoTypeReferenceExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitTypeReferenceExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public PsiElement getIdentifier() {
    // The last name segment. For time.Duration this is Duration, which
    // GoTypeUtil.getTypeNameOrText returns on its own.
    return notNullChild(findChildByType(GoTypes.IDENTIFIER));
  }

  @NotNull
  @Override
  public PsiReference getReference() {
    return GoPsiImplUtil.getReference(this);
  }

  @Nullable
  @Override
  public GoQualifier getQualifier() {
    // The GoQualifier child found among this element's children, or null when the name is
    // unqualified.
    return GoParserPsiTreeUtil.getChildOfType(this, GoQualifier.class);
  }

  @Nullable
  @Override
  public GoQualifier getRawQualifier() {
    return GoPsiImplUtil.getRawQualifier(this);
  }

  @Nullable
  @Override
  public GoType resolveType(ResolveState context) {
    // Gives a GoType, while resolve gives the declaring element, which is a type spec or a type
    // parameter as GoTypeUtil.resolveNamedType uses it.
    return GoPsiImplUtil.resolveType(this, context);
  }

  @Nullable
  @Override
  public PsiElement resolve(@Nullable ResolveState context) {
    // GoTypeUtil.resolveNamedType calls this with a state built from its context element, or with
    // null when it has no context.
    return GoPsiImplUtil.resolve(this, context);
  }
}
