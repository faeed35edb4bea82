/*
 * PSI node for a Go increment or decrement statement such as x++ or x--. accept routes Go-aware
 * visitors to visitIncDecStatement. The operand expression is required, while each of the two
 * operator getters returns null when its token is absent, so a caller tells the operator apart by
 * which one is non-null.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoIncDecStatement;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoIncDecStatementImpl extends GoStatementImpl implements GoIncDecStatement {
  public GoIncDecStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitIncDecStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public GoExpression getExpression() {
    // notNullChild wraps the lookup so the result matches this getter's @NotNull contract.
    GoExpression expression = notNullChild(GoParserPsiTreeUtil.getChildOfType(this, GoExpression.class));
    return expression;
  }

  @Override
  @Nullable
  public PsiElement getMinusMinus() {
    return findChildByType(GoTypes.MINUS_MINUS);
  }

  @Override
  @Nullable
  public PsiElement getPlusPlus() {
    return findChildByType(GoTypes.PLUS_PLUS);
  }
}
