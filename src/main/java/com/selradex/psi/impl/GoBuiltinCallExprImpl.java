/*
 * Call node whose arguments use the builtin argument list, so a type may appear among them. The
 * callee is the required expression child, and the argument list is a separate required child.
 * isTrulyBuiltin is computed by GoPsiImplUtil from this node rather than stored.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoBuiltinArgumentList;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class GoBuiltinCallExprImpl extends GoExpressionImpl implements GoBuiltinCallExpr {
  public GoBuiltinCallExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitBuiltinCallExpr(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public GoBuiltinArgumentList getBuiltinArgumentList() {
    // Required; it holds every argument, including a type argument.
    return notNullChild(GoParserPsiTreeUtil.getChildOfType(this, GoBuiltinArgumentList.class));
  }

  @NotNull
  @Override
  public GoExpression getExpression() {
    // The callee, such as make in make([]int, 3). The arguments sit inside the argument-list
    // child, so they are not direct children here.
    return notNullChild(GoParserPsiTreeUtil.getChildOfType(this, GoExpression.class));
  }

  @Override
  public boolean isTrulyBuiltin() {
    return GoPsiImplUtil.isTrulyBuiltin(this);
  }
}
