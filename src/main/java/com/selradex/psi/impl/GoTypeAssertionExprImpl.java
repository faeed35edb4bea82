/*
 * PSI expression for a type assertion. It requires an operand expression, a dot and an opening
 * parenthesis, while the asserted GoType, the TYPE_ token and the closing parenthesis are all
 * optional and yield null when absent.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeAssertionExpr;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypeAssertionExprImpl extends GoExpressionImpl implements GoTypeAssertionExpr {
  public GoTypeAssertionExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitTypeAssertionExpr(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public GoExpression getExpression() {
    // The operand whose type is asserted; notNullChild reports an error if the parser produced
    // none.
    return notNullChild(GoParserPsiTreeUtil.getChildOfType(this, GoExpression.class));
  }

  @Nullable
  @Override
  public GoType getType() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoType.class);
  }

  @NotNull
  @Override
  public PsiElement getDot() {
    return notNullChild(findChildByType(GoTypes.DOT));
  }

  @NotNull
  @Override
  public PsiElement getLparen() {
    return notNullChild(findChildByType(GoTypes.LPAREN));
  }

  @Nullable
  @Override
  public PsiElement getRparen() {
    return findChildByType(GoTypes.RPAREN);
  }

  @Nullable
  @Override
  public PsiElement getType_() {
    // Looked up as a token, separately from getType's GoType child, so a caller tests both.
    return findChildByType(GoTypes.TYPE_);
  }
}
