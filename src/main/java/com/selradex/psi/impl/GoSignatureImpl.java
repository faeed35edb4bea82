/*
 * PSI element for a function signature, backed by either a stub or an AST node. The parameter,
 * result and type-parameter accessors look up children by class through getStubChildOfType.
 * Computing the result type and the instantiated generic form is handed to GoPsiImplUtil, which
 * receives this signature.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoParameters;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeParameters;
import com.selradex.psi.GoVisitorBase;
import com.selradex.psi.impl.generics.GoInstantiatedSignature;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.EmptyStub;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSignatureImpl extends GoStubbedElementImpl<EmptyStub<GoSignature>> implements GoSignature {
  public GoSignatureImpl(@NotNull EmptyStub<GoSignature> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoSignatureImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitSignature(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }


  @Override
  @NotNull
  public GoParameters getParameters() {
    // Parameters are required: notNullChild makes an absent child an error, unlike the result and
    // type parameters below, which may be null.
    GoParameters parameters = notNullChild(GoParserPsiTreeUtil.getStubChildOfType(this, GoParameters.class));
    return parameters;
  }

  @Nullable
  @Override
  public GoResult getResult() {
    // Returns null when no GoResult child is found, as for a function that declares no results.
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoResult.class);
  }

  @Nullable
  @Override
  public GoTypeParameters getTypeParameters() {
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoTypeParameters.class);
  }

  @NotNull
  @Override
  public GoType getResultType() {
    GoType resultType = GoPsiImplUtil.getResultType(this);
    return resultType;
  }

  @Override
  public @NotNull GoInstantiatedSignature toInstantiated() {
    GoInstantiatedSignature instantiatedSignature = GoPsiImplUtil.toInstantiated(this);
    return instantiatedSignature;
  }
}
