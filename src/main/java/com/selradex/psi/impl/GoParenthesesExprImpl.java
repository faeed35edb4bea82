/*
 * PSI node for a parenthesized Go expression, giving access to the inner expression and both
 * parenthesis tokens.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoParenthesesExprImpl extends GoExpressionImpl implements GoParenthesesExpr {
  public GoParenthesesExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitParenthesesExpr(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Go visitors get the typed visitParenthesesExpr callback, and any other visitor falls back to
    // the generic element handling.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoExpression getExpression() {
    // The unwrapping helper only acts on GoType requests, so the inner expression comes back as
    // found.
    return GoParserPsiTreeUtil.getChildOfType(this, GoExpression.class);
  }

  @NotNull
  @Override
  public PsiElement getLparen() {
    // The opening parenthesis is required through notNullChild, while the closing one is nullable
    // and may be absent.
    return notNullChild(findChildByType(GoTypes.LPAREN));
  }

  @Nullable
  @Override
  public PsiElement getRparen() {
    return findChildByType(GoTypes.RPAREN);
  }
}
