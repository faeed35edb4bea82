package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoExprCaseClause;
import com.selradex.psi.GoExprSwitchStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeCaseClause;
import com.selradex.psi.GoTypeSwitchStatement;
import com.selradex.psi.GoVisitor;
import com.intellij.psi.PsiElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.core.GoInspectionProblemUtil.code;
import static com.selradex.inspections.core.GoInspectionProblemUtil.message;

/**
 * Reports a case that repeats an earlier case of the same switch, as the Go compiler does: the
 * same constant in an expression switch, the same type in a type switch.
 */
public class GoDuplicateCaseInspection extends GoVisitor {
  @NotNull private final GoProblemsHolder myHolder;

  public GoDuplicateCaseInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitExprSwitchStatement(@NotNull GoExprSwitchStatement o) {
    super.visitExprSwitchStatement(o);
    Map<String, GoExpression> seen = new HashMap<>();
    for (GoExprCaseClause clause : o.getExprCaseClauseList()) {
      for (GoExpression expression : clause.getExpressionList()) {
        String key = constantKey(expression);
        if (key == null) continue;
        GoExpression first = seen.putIfAbsent(key, expression);
        if (first != null) report(expression, "go.inspection.problem.duplicate.case.in.expression.switch");
      }
    }
  }

  @Override
  public void visitTypeSwitchStatement(@NotNull GoTypeSwitchStatement o) {
    super.visitTypeSwitchStatement(o);
    Map<String, GoType> seen = new HashMap<>();
    for (GoTypeCaseClause clause : o.getTypeCaseClauseList()) {
      List<GoType> types = clause.getTypeList();
      for (GoType type : types) {
        GoType first = seen.putIfAbsent(normalize(type.getText()), type);
        if (first != null) report(type, "go.inspection.problem.duplicate.case.in.type.switch");
      }
    }
  }

  private void report(@NotNull PsiElement duplicate, @NotNull String key) {
    // The first occurrence stays unreported; each later one is.
    myHolder.registerProblem(duplicate, message(key, code(duplicate.getText())));
  }

  /**
   * A key that is equal for constants written alike; non-constant cases never repeat one another.
   */
  @Nullable
  private static String constantKey(@NotNull GoExpression expression) {
    return expression.isConstant() ? normalize(expression.getText()) : null;
  }

  @NotNull
  private static String normalize(@NotNull String text) {
    return text.replaceAll("\\s+", "");
  }
}
