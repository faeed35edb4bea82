/*
 * Assignment statement node made of a left-hand expression list, an operator and the assigned
 * values. The left side lives inside its own GoLeftHandExprList child. getExpressionList collects
 * only direct GoExpression children, so expressions nested in that left-hand list are not among
 * them. Removing an expression is handed to GoPsiImplUtil.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoAssignOp;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoAssignmentStatementImpl extends GoStatementImpl implements GoAssignmentStatement {
  public GoAssignmentStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitAssignmentStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public List<GoExpression> getExpressionList() {
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoExpression.class);
  }

  @NotNull
  @Override
  public GoLeftHandExprList getLeftHandExprList() {
    // A required child. The targets are reached through it, not through getExpressionList.
    return notNullChild(GoParserPsiTreeUtil.getChildOfType(this, GoLeftHandExprList.class));
  }

  @NotNull
  @Override
  public GoAssignOp getAssignOp() {
    return notNullChild(GoParserPsiTreeUtil.getChildOfType(this, GoAssignOp.class));
  }

  @Override
  public void deleteExpression(@NotNull GoExpression expression) {
    // The removal logic lives in GoPsiImplUtil; this method only supplies the owning statement
    // alongside the expression.
    GoPsiImplUtil.deleteExpression(this, expression);
  }
}
