/*
 * Represents a parenthesised type, such as (*T). getType gives the directly enclosed type, while
 * getActualType strips every level of parentheses. The underlying-type computation in
 * GoPsiImplUtil recurses into the enclosed type.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoParType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoTypeStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoParTypeImpl extends GoTypeImpl implements GoParType {
  public GoParTypeImpl(@NotNull GoTypeStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoParTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitParType(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoType getType() {
    // Only one level is removed: ((int)) gives (int).
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoType.class);
  }

  @NotNull
  @Override
  public PsiElement getLparen() {
    return notNullChild(findChildByType(GoTypes.LPAREN));
  }

  @Nullable
  @Override
  public PsiElement getRparen() {
    // Nullable so that incomplete code such as "(int" still forms this node.
    return findChildByType(GoTypes.RPAREN);
  }

  @NotNull
  @Override
  public GoType getActualType() {
    // Strips all levels: ((int)) gives int; when the innermost type is missing, as in (), the node
    // itself is returned.
    return GoPsiImplUtil.getActualType(this);
  }
}
