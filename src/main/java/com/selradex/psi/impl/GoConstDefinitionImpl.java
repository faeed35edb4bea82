/*
 * Const definition node, the name in a const spec, built either from its stub or from a parsed AST
 * node; Go visitors get visitConstDefinition and all other visitors fall back to the superclass,
 * and the name token is the IDENTIFIER child passed through notNullChild.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoVarOrConstDefinitionImpl;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoConstDefinitionStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

public class GoConstDefinitionImpl extends GoVarOrConstDefinitionImpl<GoConstDefinitionStub> implements GoConstDefinition {
  /**
   * Stub-backed constructor, used when the node is built from stored stub data rather than from
   * parsed text.
   */
  public GoConstDefinitionImpl(@NotNull GoConstDefinitionStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoConstDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitConstDefinition(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public PsiElement getIdentifier() {
    return notNullChild(findChildByType(GoTypes.IDENTIFIER));
  }
}
