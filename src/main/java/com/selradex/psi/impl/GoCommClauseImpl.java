/*
 * One clause of a select statement: a comm case or the default keyword, then a colon, then the
 * statements run when the clause is chosen. Those statements are direct children, with no block of
 * their own.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoCommCase;
import com.selradex.psi.GoCommClause;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoCommClauseImpl extends GoCompositeElementImpl implements GoCommClause {
  public GoCommClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitCommClause(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoCommCase getCommCase() {
    // Null for a default clause, which has no comm case.
    return GoParserPsiTreeUtil.getChildOfType(this, GoCommCase.class);
  }

  @NotNull
  @Override
  public List<GoStatement> getStatementList() {
    // Direct GoStatement children only, in source order. Statements nested inside them are not
    // included.
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoStatement.class);
  }

  @Nullable
  @Override
  public PsiElement getColon() {
    // Nullable, so callers must handle a clause that has no colon.
    return findChildByType(GoTypes.COLON);
  }

  @Nullable
  @Override
  public PsiElement getDefault() {
    return findChildByType(GoTypes.DEFAULT);
  }
}
