/*
 * Function type node, made from a GoTypeStub or a parsed AST node: holds the func keyword and a
 * signature read with getStubChildOfType, as function declarations read theirs. Go visitors get
 * visitFunctionType; others go to the superclass.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoTypeStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFunctionTypeImpl extends GoTypeImpl implements GoFunctionType {
  public GoFunctionTypeImpl(@NotNull GoTypeStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoFunctionTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitFunctionType(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoSignature getSignature() {
    // Nullable, so a func keyword with no signature child gives null here while getFunc still
    // returns the keyword.
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoSignature.class);
  }

  @NotNull
  @Override
  public PsiElement getFunc() {
    return notNullChild(findChildByType(GoTypes.FUNC));
  }
}
