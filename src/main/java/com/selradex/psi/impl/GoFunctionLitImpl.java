/*
 * Function literal expression node: gives the func keyword, the signature and the body block, the
 * latter two looked up among its children and null when absent. It has only an AST constructor and
 * no name getter. Go visitors get visitFunctionLit; others go to the superclass.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFunctionLitImpl extends GoExpressionImpl implements GoFunctionLit {
  public GoFunctionLitImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitFunctionLit(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoBlock getBlock() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoBlock.class);
  }

  @Nullable
  @Override
  public GoSignature getSignature() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoSignature.class);
  }

  @NotNull
  @Override
  public PsiElement getFunc() {
    return notNullChild(findChildByType(GoTypes.FUNC));
  }
}
