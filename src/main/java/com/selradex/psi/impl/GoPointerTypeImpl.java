/*
 * PSI node for a Go pointer type, built from either a stub or an AST node, that exposes the
 * pointed-to type and the star token.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoTypeStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoPointerTypeImpl extends GoTypeImpl implements GoPointerType {
  public GoPointerTypeImpl(@NotNull GoTypeStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoPointerTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitPointerType(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Go visitors receive visitPointerType, and other visitors get the generic element handling.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoType getType() {
    // The stub-aware lookup lets the element type be read from stubs, and a parenthesized element
    // type, as in *(int), comes back unwrapped.
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoType.class);
  }

  @NotNull
  @Override
  public PsiElement getMul() {
    // The star token is required through notNullChild.
    return notNullChild(findChildByType(GoTypes.MUL));
  }
}
