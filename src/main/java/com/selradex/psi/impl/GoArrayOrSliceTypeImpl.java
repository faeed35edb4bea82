/*
 * Type node shared by arrays [N]T, [...]T and slices []T, built from a stub or a tree node. The
 * brackets and the element type are required children, while the length expression and the ...
 * token are optional. getLength and isArray leave the computation to GoPsiImplUtil, which receives
 * this node.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoTypeStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoArrayOrSliceTypeImpl extends GoTypeImpl implements GoArrayOrSliceType {
  public GoArrayOrSliceTypeImpl(@NotNull GoTypeStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoArrayOrSliceTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitArrayOrSliceType(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoExpression getExpression() {
    // The optional length between the brackets, for example 4 in [4]byte. It is absent when the
    // brackets are empty or hold only ...
    return GoParserPsiTreeUtil.getChildOfType(this, GoExpression.class);
  }

  @NotNull
  @Override
  public GoType getType() {
    // Only direct children are searched. For [2][3]int the first GoType child is the inner [3]int,
    // because 2 is an expression, not a type.
    return notNullChild(GoParserPsiTreeUtil.getChildOfType(this, GoType.class));
  }

  @NotNull
  @Override
  public PsiElement getLbrack() {
    return notNullChild(findChildByType(GoTypes.LBRACK));
  }

  @NotNull
  @Override
  public PsiElement getRbrack() {
    return notNullChild(findChildByType(GoTypes.RBRACK));
  }

  @Nullable
  @Override
  public PsiElement getTripleDot() {
    // Present for [...]T, whose length is taken from the literal it types.
    return findChildByType(GoTypes.TRIPLE_DOT);
  }

  @Override
  public int getLength() {
    // Computed by the shared helper from this node rather than stored.
    return GoPsiImplUtil.getLength(this);
  }

  @Override
  public boolean isArray() {
    return GoPsiImplUtil.isArray(this);
  }
}
