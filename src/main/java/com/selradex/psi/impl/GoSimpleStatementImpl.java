/*
 * PSI element for a simple statement, a statement subclass whose content is one of several
 * optional children: an expression, a left-hand expression list, a short variable declaration or a
 * nested statement. Each getter returns null when its kind is absent, so callers test the getters
 * in turn to learn which form was parsed.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSimpleStatementImpl extends GoStatementImpl implements GoSimpleStatement {
  public GoSimpleStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitSimpleStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoExpression getExpression() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoExpression.class);
  }

  @Nullable
  @Override
  public GoLeftHandExprList getLeftHandExprList() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoLeftHandExprList.class);
  }

  @Nullable
  @Override
  public GoShortVarDeclaration getShortVarDeclaration() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoShortVarDeclaration.class);
  }

  /**
   * A nested GoStatement child, separate from the block and declaration getters inherited from
   * GoStatementImpl.
   */
  @Nullable
  @Override
  public GoStatement getStatement() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoStatement.class);
  }
}
