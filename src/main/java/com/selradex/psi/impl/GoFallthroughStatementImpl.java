/*
 * PSI node for a Go fallthrough statement. It routes Go visitors to visitFallthroughStatement and
 * exposes its keyword token.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoFallthroughStatement;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class GoFallthroughStatementImpl extends GoStatementImpl implements GoFallthroughStatement {
  public GoFallthroughStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitFallthroughStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public PsiElement getFallthrough() {
    // getFallthrough is declared @NotNull, so the possibly-null result of findChildByType is
    // passed through notNullChild rather than returned directly.
    return notNullChild(findChildByType(GoTypes.FALLTHROUGH));
  }
}
