/*
 * PSI element for a named type spec, built either from a stub or from a parse-tree node. Its type
 * and type parameters are looked up as stub children, while the assign token and name come from
 * the node's children. Visitors that are GoVisitorBase are routed to visitSpecType; any other
 * visitor goes to the superclass.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeParameters;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoTypeStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSpecTypeImpl extends GoTypeImpl implements GoSpecType {
  public GoSpecTypeImpl(@NotNull GoTypeStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  public GoSpecTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitSpecType(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Only GoVisitorBase has visitSpecType, so other visitors get the superclass handling.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public GoType getType() {
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoType.class);
  }

  @Override
  @Nullable
  public GoTypeParameters getTypeParameters() {
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoTypeParameters.class);
  }

  @Override
  @Nullable
  public PsiElement getAssign() {
    // Present only when the spec has an = token, as in the alias form type A = B.
    return findChildByType(GoTypes.ASSIGN);
  }

  @Override
  @NotNull
  public PsiElement getIdentifier() {
    // Unlike the optional assign, type and type parameters, the identifier is required and goes
    // through notNullChild.
    return notNullChild(findChildByType(GoTypes.IDENTIFIER));
  }
}
