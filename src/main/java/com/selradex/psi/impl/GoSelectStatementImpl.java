/*
 * PSI element for a select statement: the select keyword, optional braces and the communication
 * clauses between them, with visits routed to visitSelectStatement.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoCommClause;
import com.selradex.psi.GoSelectStatement;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSelectStatementImpl extends GoStatementImpl implements GoSelectStatement {
  public GoSelectStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitSelectStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public List<GoCommClause> getCommClauseList() {
    // Empty, not null, when there are no clauses, for example in select {} or in text still being
    // typed.
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoCommClause.class);
  }

  /**
   * The braces are nullable, so an unfinished statement such as a bare select with no block yet
   * still builds an element; only the keyword is required.
   */
  @Nullable
  @Override
  public PsiElement getLbrace() {
    return findChildByType(GoTypes.LBRACE);
  }

  @Nullable
  @Override
  public PsiElement getRbrace() {
    return findChildByType(GoTypes.RBRACE);
  }

  @NotNull
  @Override
  public PsiElement getSelect() {
    return notNullChild(findChildByType(GoTypes.SELECT));
  }
}
