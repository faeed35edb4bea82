/*
 * Abstract base for Go expression PSI nodes. It supplies default visitor dispatch to
 * visitExpression and forwards every type, value, constness and parenthesis query to static
 * helpers in GoPsiImplUtil, so concrete expression classes share one implementation. Subclasses
 * can override accept to reach a more specific visitor method.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitorBase;
import com.selradex.util.Value;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoExpressionImpl extends GoCompositeElementImpl implements GoExpression {
  public GoExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public GoType getGoType(@Nullable ResolveState context) {
    // The context argument is passed through unchanged to the helper, including when it is null.
    return GoPsiImplUtil.getGoType(this, context);
  }

  @Override
  @Nullable
  public GoType getGoUnderlyingType(@Nullable ResolveState context) {
    return GoPsiImplUtil.getGoUnderlyingType(this, context);
  }

  @Override
  @Nullable
  public Value getValue() {
    return GoPsiImplUtil.getValue(this);
  }

  @Override
  @Nullable
  public GoExpression unwrapParentheses() {
    return GoPsiImplUtil.unwrapParentheses(this);
  }

  @Override
  public boolean isConstant() {
    return GoPsiImplUtil.isConstant(this);
  }
}
