/*
 * Ordinary call expression node: a callee expression followed by a required argument list. Both
 * getters are @NotNull lookups of the first direct child of their kind.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class GoCallExprImpl extends GoExpressionImpl implements GoCallExpr {
  public GoCallExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitCallExpr(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Typed dispatch to visitCallExpr for Go visitors.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public GoArgumentList getArgumentList() {
    return notNullChild(GoParserPsiTreeUtil.getChildOfType(this, GoArgumentList.class));
  }

  @NotNull
  @Override
  public GoExpression getExpression() {
    // The first direct GoExpression child is the callee. For f(x) that is f, while x sits inside
    // the argument list.
    return notNullChild(GoParserPsiTreeUtil.getChildOfType(this, GoExpression.class));
  }
}
