/*
 * PSI node that wraps a single expression as a standalone fragment. It dispatches Go visitors to
 * visitExpressionCodeFragment and exposes that expression.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoExpressionCodeFragment;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoExpressionCodeFragmentImpl extends GoCompositeElementImpl implements GoExpressionCodeFragment {
  public GoExpressionCodeFragmentImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitExpressionCodeFragment(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public GoExpression getExpression() {
    // Returns null when no GoExpression child is found, so callers must check the result before
    // using it.
    return GoParserPsiTreeUtil.getChildOfType(this, GoExpression.class);
  }

}
