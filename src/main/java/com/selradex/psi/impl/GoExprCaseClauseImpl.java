/*
 * PSI node for one clause of an expression switch. The clause is either a case with its
 * expressions or a default, followed by a colon and the statements of the clause body. Go visitors
 * are dispatched to visitExprCaseClause, and the accessors look up children on every call rather
 * than caching them.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoExprCaseClause;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoExprCaseClauseImpl extends GoCompositeElementImpl implements GoExprCaseClause {
  public GoExprCaseClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitExprCaseClause(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<GoExpression> getExpressionList() {
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoExpression.class);
  }

  @Override
  @NotNull
  public List<GoStatement> getStatementList() {
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoStatement.class);
  }

  @Override
  @Nullable
  public PsiElement getColon() {
    // The colon, case and default getters return null when their token is absent, so callers tell
    // a case clause from a default clause by which keyword is non-null.
    return findChildByType(GoTypes.COLON);
  }

  @Override
  @Nullable
  public PsiElement getCase() {
    return findChildByType(GoTypes.CASE);
  }

  @Override
  @Nullable
  public PsiElement getDefault() {
    return findChildByType(GoTypes.DEFAULT);
  }
  
}
