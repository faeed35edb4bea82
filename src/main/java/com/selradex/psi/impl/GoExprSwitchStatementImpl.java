/*
 * Expression switch node: gives its case clauses, the optional leading statement with its
 * semicolon tokens, and the tag expression. getInitStatement and getCondition read the same
 * statement child, which counts as the init statement only when a semicolon of either kind is
 * present and otherwise may hold the tag itself. Go visitors get visitExprSwitchStatement; other
 * visitors go to the superclass.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoExprCaseClause;
import com.selradex.psi.GoExprSwitchStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoExprSwitchStatementImpl extends GoSwitchStatementImpl implements GoExprSwitchStatement {
  public GoExprSwitchStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitExprSwitchStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public List<GoExprCaseClause> getExprCaseClauseList() {
    // All case clause children of this switch, as a list that is empty when there are none.
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoExprCaseClause.class);
  }

  @Nullable
  @Override
  public GoExpression getExpression() {
    // The first expression child; getCondition takes it, when present, before looking at the
    // statement.
    return GoParserPsiTreeUtil.getChildOfType(this, GoExpression.class);
  }

  @Nullable
  @Override
  public GoStatement getStatement() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoStatement.class);
  }

  @Nullable
  @Override
  public PsiElement getSemicolon() {
    return findChildByType(GoTypes.SEMICOLON);
  }

  @Nullable
  @Override
  public PsiElement getSemicolonSynthetic() {
    // The separator may be a SEMICOLON or a SEMICOLON_SYNTHETIC token, and getInitStatement
    // accepts either.
    return findChildByType(GoTypes.SEMICOLON_SYNTHETIC);
  }

  @Nullable
  @Override
  public GoStatement getInitStatement() {
    // A statement is the init statement only when a semicolon ends it: "switch x := f(); x {".
    GoStatement statement = getStatement();
    return statement != null && (getSemicolon() != null || getSemicolonSynthetic() != null) ? statement : null;
  }

  @Nullable
  @Override
  public GoExpression getCondition() {
    GoExpression expression = getExpression();
    if (expression != null) return expression;
    // Without a semicolon a lone simple statement is the tag: "switch f() {".
    GoStatement statement = getStatement();
    // For switch x := f(); x { the expression x is taken above; for switch f() { there is no
    // expression child and no semicolon, so f() is read from the simple statement; a statement of
    // any other kind gives null.
    return statement instanceof GoSimpleStatement && getInitStatement() == null ? ((GoSimpleStatement)statement).getExpression() : null;
  }
}
