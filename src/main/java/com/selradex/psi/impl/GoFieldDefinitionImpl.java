/*
 * Named field definition node, made from a stub or from a parsed AST node, whose name is the
 * IDENTIFIER child and whose type comes from GoPsiImplUtil.getGoTypeInner with the given resolve
 * state. Go visitors get visitFieldDefinition; others go to the superclass.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoFieldDefinitionStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFieldDefinitionImpl extends GoNamedElementImpl<GoFieldDefinitionStub> implements GoFieldDefinition {
  /**
   * Stub-backed constructor, used when the node is built from stored stub data rather than from
   * the file's AST.
   */
  public GoFieldDefinitionImpl(@NotNull GoFieldDefinitionStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoFieldDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitFieldDefinition(this);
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

  @Nullable
  @Override
  public GoType getGoTypeInner(@Nullable ResolveState context) {
    // The resolve state may be null and is handed on unchanged.
    return GoPsiImplUtil.getGoTypeInner(this, context);
  }
}
