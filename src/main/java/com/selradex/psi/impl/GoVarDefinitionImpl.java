/*
 * Represents one variable definition, built from a stub or from an AST node, whose name token is
 * the required IDENTIFIER child. Reference resolution is not done here: getReference passes the
 * element to GoPsiImplUtil and returns whatever that gives back, which may be null. accept sends
 * GoVisitorBase visitors to visitVarDefinition and others to the superclass.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarOrConstDefinitionImpl;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoVarDefinitionStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoVarDefinitionImpl extends GoVarOrConstDefinitionImpl<GoVarDefinitionStub> implements GoVarDefinition {

  public GoVarDefinitionImpl(@NotNull GoVarDefinitionStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoVarDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitVarDefinition(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // This check comes first so that Go-specific visitors get the typed callback instead of the
    // generic one.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public PsiElement getIdentifier() {
    return notNullChild(findChildByType(GoTypes.IDENTIFIER));
  }

  @Override
  @Nullable
  public PsiReference getReference() {
    return GoPsiImplUtil.getReference(this);
  }
}
