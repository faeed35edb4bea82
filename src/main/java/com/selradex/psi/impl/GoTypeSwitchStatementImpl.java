/*
 * PSI element for a Go type switch, such as switch v := x.(type) { case int: ... }, built on the
 * ordinary switch statement element. The guard is a required child. A statement child may come
 * before it, together with a SEMICOLON or SEMICOLON_SYNTHETIC token. The clauses are read in order
 * as GoTypeCaseClause children.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoTypeCaseClause;
import com.selradex.psi.GoTypeSwitchGuard;
import com.selradex.psi.GoTypeSwitchStatement;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypeSwitchStatementImpl extends GoSwitchStatementImpl implements GoTypeSwitchStatement {
  public GoTypeSwitchStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    // Overrides the switch statement's accept so Go visitors receive visitTypeSwitchStatement.
    visitor.visitTypeSwitchStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoStatement getStatement() {
    // The first statement child, such as y := f() in switch y := f(); y.(type) {...}; null when
    // there is none.
    return GoParserPsiTreeUtil.getChildOfType(this, GoStatement.class);
  }

  @NotNull
  @Override
  public List<GoTypeCaseClause> getTypeCaseClauseList() {
    // Clauses in source order, including a default clause.
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoTypeCaseClause.class);
  }

  @NotNull
  @Override
  public GoTypeSwitchGuard getTypeSwitchGuard() {
    // The x.(type) part is required in a type switch, so this getter is declared non-null.
    return notNullChild(GoParserPsiTreeUtil.getChildOfType(this, GoTypeSwitchGuard.class));
  }

  @Nullable
  @Override
  public PsiElement getSemicolon() {
    return findChildByType(GoTypes.SEMICOLON);
  }

  @Nullable
  @Override
  public PsiElement getSemicolonSynthetic() {
    return findChildByType(GoTypes.SEMICOLON_SYNTHETIC);
  }
}
