/*
 * Checks select statements. Default clauses are collected and reported only when there are two or
 * more. Every other clause with a receive statement has its received expression checked for being
 * a receive operation, and only if it passes are its assignment or declaration targets checked.
 */
package com.selradex.highlighting.errors;

import com.selradex.GoTypes;
import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoCaseClause;
import com.selradex.psi.GoCommCase;
import com.selradex.psi.GoCommClause;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoRecvStatement;
import com.selradex.psi.GoSelectStatement;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoSelectStatementSpecChecker extends GoSpecCheckerBase {
  public GoSelectStatementSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitSelectStatement(@NotNull GoSelectStatement selectStatement) {
    List<GoCaseClause> defaultCaseClauses = new SmartList<>();
    for (GoCommClause commClause : selectStatement.getCommClauseList()) {
      // Default clauses are only collected and skip the receive checks.
      if (commClause.getDefault() != null) {
        defaultCaseClauses.add(commClause);
        continue;
      }
      GoCommCase commCase = commClause.getCommCase();
      GoRecvStatement recvStatement = commCase != null ? commCase.getRecvStatement() : null;
      if (recvStatement != null) {
        checkReceiveStatement(recvStatement);
      }
    }

    // A single default is valid; with two or more, every collected default is passed to the shared
    // reporter.
    if (defaultCaseClauses.size() > 1) {
      GoSpecCheckerUtil.reportMultipleDefaults("select", defaultCaseClauses, myHolder);
    }
  }

  private void checkReceiveStatement(@NotNull GoRecvStatement receiveStatement) {
    // An invalid receive expression stops the assignment checks, so the case gets only that one
    // error.
    if (!checkReceiveExpression(receiveStatement)) {
      return;
    }
    // The var-assign form goes to the short variable declaration checker. The plain assign form
    // checks its targets first, then their count against the right side.
    if (receiveStatement.getVarAssign() != null) {
      GoShortVariableDeclarationSpecChecker.checkVarSpec(receiveStatement, receiveStatement.getVarDefinitionList(),
                                                         receiveStatement.getRightExpressionsList(), myHolder);
    }
    else if (receiveStatement.getAssign() != null) {
      List<GoExpression> left = receiveStatement.getLeftExpressionsList();
      if (!GoSpecCheckerUtil.checkLeftHandSideOfAssignment(left, myHolder)) {
        return;
      }
      GoSpecCheckerUtil.checkAssignmentCountMismatch(receiveStatement, left, receiveStatement.getRightExpressionsList(), myHolder);
    }
  }

  private boolean checkReceiveExpression(@NotNull GoRecvStatement receiveStatement) {
    GoExpression receiveExpression = GoPsiImplUtil.unwrapParentheses(receiveStatement.getRecvExpression());
    // A statement with no receive expression counts as valid, so the later checks still run.
    if (receiveExpression == null) {
      return true;
    }

    GoUnaryExpr unaryExpr = ObjectUtils.tryCast(receiveExpression, GoUnaryExpr.class);
    PsiElement operator = unaryExpr != null ? unaryExpr.getOperator() : null;
    IElementType elementType = operator != null ? operator.getNode().getElementType() : null;

    // Only a unary expression with the ARROW operator passes, such as <-ch, or (<-ch) once the
    // parentheses are unwrapped; a bare ch is reported.
    if (!GoTypes.ARROW.equals(elementType)) {
      // Without either assignment form the case itself is invalid; otherwise the message names the
      // assignment.
      GoInspectionMessage message = receiveStatement.getAssign() == null && receiveStatement.getVarAssign() == null
                                    ? GoInspectionMessageWithI18n.message("go.error.annotator.invalid.select.case")
                                    : GoInspectionMessageWithI18n.message("go.error.annotator.invalid.select.assignment");
      myHolder.newErrorAnnotation(receiveExpression, message).create();
      return false;
    }
    return true;
  }
}
