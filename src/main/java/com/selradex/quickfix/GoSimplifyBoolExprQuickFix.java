package com.selradex.quickfix;

import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoOrExpr;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Simplification of boolean expressions.
 */
public final class GoSimplifyBoolExprQuickFix {
  private GoSimplifyBoolExprQuickFix() {
  }

  /**
   * Replaces the binary expression with the given operands joined by && (isAnd) or ||: one operand
   * takes the expression's place alone. An || operand joined by && keeps its meaning in parentheses.
   */
  public static void replace(@NotNull Project project, @NotNull GoBinaryExpr expr, boolean isAnd, @NotNull List<GoExpression> expressions) {
    if (expressions.isEmpty() || !expr.isValid()) return;
    if (expressions.size() == 1) {
      expr.replace(expressions.get(0).copy());
      return;
    }
    String text = expressions.stream()
      .map(e -> isAnd && e instanceof GoOrExpr ? "(" + e.getText() + ")" : e.getText())
      .collect(Collectors.joining(isAnd ? " && " : " || "));
    expr.replace(GoElementFactory.createExpression(project, text, expr));
  }
}
