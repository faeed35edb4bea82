/*
 * Exposes a value node of the syntax tree as a PSI element with two optional children, an
 * expression and a literal value. Each is looked up by type and is null when absent. accept sends
 * GoVisitorBase visitors to visitValue and leaves others to the superclass.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoValue;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoValueImpl extends GoCompositeElementImpl implements GoValue {
  public GoValueImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitValue(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public GoExpression getExpression() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoExpression.class);
  }

  @Override
  @Nullable
  public GoLiteralValue getLiteralValue() {
    // Both getters are nullable, so callers check each result.
    return GoParserPsiTreeUtil.getChildOfType(this, GoLiteralValue.class);
  }
}
