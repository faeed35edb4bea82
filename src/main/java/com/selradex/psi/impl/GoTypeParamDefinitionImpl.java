/*
 * Named, stub-backed PSI element for one type parameter name in a generic declaration, such as K
 * in [K comparable, V any]. Its identifier is a required token child. Its type as a parameter, its
 * inner type, its underlying type and its instantiated form are all computed by GoPsiImplUtil
 * helpers. GoTypeUtil.allTermsSatisfy reads getUnderlyingType of this element as the constraint
 * whose type terms it checks.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeParamDefinition;
import com.selradex.psi.GoVisitorBase;
import com.selradex.psi.impl.generics.GoInstantiatedType;
import com.selradex.stubs.GoTypeParamDefinitionStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypeParamDefinitionImpl extends GoNamedElementImpl<GoTypeParamDefinitionStub> implements GoTypeParamDefinition {
  public GoTypeParamDefinitionImpl(@NotNull GoTypeParamDefinitionStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoTypeParamDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitTypeParamDefinition(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Non-Go visitors go to the base class; Go visitors to visitTypeParamDefinition.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public GoType getTypeParameter() {
    return GoPsiImplUtil.getTypeParameter(this);
  }

  @NotNull
  @Override
  public PsiElement getIdentifier() {
    return notNullChild(findChildByType(GoTypes.IDENTIFIER));
  }

  @Nullable
  @Override
  public GoType getGoTypeInner(@Nullable ResolveState context) {
    // The context may be null; it is passed to the helper unchanged.
    return GoPsiImplUtil.getGoTypeInner(this, context);
  }

  @NotNull
  @Override
  public GoType getUnderlyingType() {
    // GoTypeUtil treats this result as the parameter's constraint. Only an interface result there
    // lets kind checks such as isIntegerType look at the constraint's terms.
    return GoPsiImplUtil.getUnderlyingType(this);
  }

  @NotNull
  @Override
  public GoInstantiatedType toInstantiated() {
    return GoPsiImplUtil.toInstantiated(this);
  }
}
