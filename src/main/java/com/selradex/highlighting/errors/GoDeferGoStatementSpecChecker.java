/*
 * Checks the operand of go and defer statements. Both visitors pass the statement into check,
 * which reads its expression. An operand that is not a call always gets a "requires function call"
 * error. A parenthesized operand also gets an extra error with an unwrap fix. A function-typed
 * operand gets an add-parentheses fix. Call operands are rejected if they are conversions, or if
 * the expression-statement rules forbid them.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.GoDeferGoInspection;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoDeferStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoGoStatement;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoStatement;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoUnwrapParensQuickFix;
import com.intellij.lang.annotation.AnnotationBuilder;

import org.jetbrains.annotations.NotNull;

public class GoDeferGoStatementSpecChecker extends GoSpecCheckerBase {
  public GoDeferGoStatementSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitGoStatement(@NotNull GoGoStatement o) {
    check(o);
  }

  @Override
  public void visitDeferStatement(@NotNull GoDeferStatement o) {
    check(o);
  }

  private void check(@NotNull GoStatement statement) {
    assert statement instanceof GoGoStatement || statement instanceof GoDeferStatement;
    // The keyword is passed into each message, so one message text serves both statement kinds.
    String statementType = statement instanceof GoGoStatement ? "go" : "defer";
    GoExpression expr = statement instanceof GoGoStatement ? ((GoGoStatement)statement).getExpression() 
                                                           : ((GoDeferStatement)statement).getExpression();
    // A missing operand, as in incomplete code, leaves nothing to check.
    if (expr == null) return;

    if (!(expr instanceof GoCallExpr || expr instanceof GoBuiltinCallExpr)) {
      // A parenthesized operand gets two annotations: this one with the unwrap fix, plus the
      // general one below.
      if (expr instanceof GoParenthesesExpr) {
        myHolder.newErrorAnnotation(expr, GoInspectionMessageWithI18n.message("go.error.annotator.parenthesized.expression.in.defer.or.go", statementType))
          .withFix(new GoUnwrapParensQuickFix(expr))
          .create();
      }
      GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.defer.or.go.requires.function.call", statementType);
      AnnotationBuilder annotation = myHolder.newErrorAnnotation(expr, message);
      // An operand like f whose type is a function can be turned into the call f() by the
      // add-parentheses fix.
      if (expr.getGoType(null) instanceof GoFunctionType){
        annotation = withQuickFix(annotation, new GoDeferGoInspection.GoAddParensQuickFix(), expr, message);
      }
      annotation.create();
      // Non-call operands stop here, because the conversion and statement checks below only make
      // sense for calls.
      return;
    }

    // A call such as int(x) is a type conversion, not a function call, so it is rejected.
    if (GoPsiUtil.isConversionExpression(expr)) {
      myHolder.newErrorAnnotation(expr, GoInspectionMessageWithI18n.message("go.error.annotator.conversion.in.defer.or.go", statementType))
              .create();
    }
    else if (!GoExpressionStatementSpecChecker.isPermittedAsStatement(expr)) {
      // Reuses the rule that decides which calls may stand alone as statements, so go, defer and
      // plain expression statements reject the same functions.
      myHolder.newErrorAnnotation((expr),
                                  GoInspectionMessageWithI18n.message("go.error.annotator.function.not.permitted.in.defer.or.go", statementType))
              .create();
    }
  }
}
