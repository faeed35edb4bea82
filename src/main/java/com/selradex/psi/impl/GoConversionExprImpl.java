/*
 * Provides the tree element for a conversion expression, built from an AST node. The type and the
 * opening parenthesis are required. The operand expression, a trailing comma and the closing
 * parenthesis are each optional. GoVisitorBase visitors reach visitConversionExpr, while others
 * use the inherited accept.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoConversionExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoConversionExprImpl extends GoExpressionImpl implements GoConversionExpr {
  public GoConversionExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitConversionExpr(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public GoExpression getExpression() {
    // Null when no expression child is present, for example while the parentheses are still empty.
    return GoParserPsiTreeUtil.getChildOfType(this, GoExpression.class);
  }

  @Override
  @NotNull
  public GoType getType() {
    return notNullChild(GoParserPsiTreeUtil.getChildOfType(this, GoType.class));
  }

  @Override
  @Nullable
  public PsiElement getComma() {
    return findChildByType(GoTypes.COMMA);
  }

  @Override
  @NotNull
  public PsiElement getLparen() {
    return notNullChild(findChildByType(GoTypes.LPAREN));
  }

  @Override
  @Nullable
  public PsiElement getRparen() {
    // May be null, so callers cannot rely on a closing parenthesis the way getLparen's @NotNull
    // contract lets them rely on the opening one.
    return findChildByType(GoTypes.RPAREN);
  }

}
