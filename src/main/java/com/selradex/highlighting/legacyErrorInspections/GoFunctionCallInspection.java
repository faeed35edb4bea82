/*
 * Checks the number of arguments in call expressions. A call whose callee has a GoSpecType is a
 * conversion such as T(x) and must have exactly one argument. For other calls that are not
 * conversions, the callee's underlying function signature gives the expected count, which is
 * compared with the actual count, allowing for variadic parameters and a single multi-value
 * argument. Mismatches are reported on the argument list, together with quick fixes that change
 * the parameters or results.
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoChangeParametersQuickFix;
import com.selradex.quickfix.GoChangeResultParametersInCallQuickFix;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import static com.selradex.inspections.core.GoInspectionProblemUtil.code;
import static com.selradex.inspections.core.GoInspectionProblemUtil.message;

public class GoFunctionCallInspection extends GoVisitor {
  @NotNull private final GoProblemsHolder myHolder;

  public GoFunctionCallInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitCallExpr(@NotNull GoCallExpr o) {
    super.visitCallExpr(o);
    GoExpression expression = o.getExpression();
    List<GoExpression> expressionList = o.getArgumentList().getExpressionList();
    int actualSize = expressionList.size();
    GoType type = expression.getGoType(null);
    // Both T() and T(a, b) are reported on the whole call, with the message chosen by whether the
    // count is zero or more than one.
    if (type instanceof GoSpecType && actualSize != 1) {
      GoInspectionMessage m = actualSize == 0 ? message("go.inspection.problem.missing.argument.to.conversion",
                                                        code(expression), o.getText())
                                              : message("go.inspection.problem.too.many.arguments.to.conversion",
                                                        code(expression), o.getText());
      myHolder.registerProblem(o, m);
    }
    else if (!GoPsiUtil.isConversionExpression(o)) {
      type = type != null ? type.getUnderlyingType(expression) : null;
      GoSignature signature = type instanceof GoFunctionType ? ((GoFunctionType)type).getSignature() : null;
      // A callee without a function type, for example one whose type could not be inferred, is not
      // checked.
      if (signature == null) return;
      int expectedSize = 0;
      GoParameters parameters = signature.getParameters();
      List<GoParameterDeclaration> parameterDeclarations = parameters.getParameterDeclarationList();
      for (GoParameterDeclaration declaration : parameterDeclarations) {
        int size = declaration.getParamDefinitionList().size();
        // Named declarations count each name, while an unnamed declaration such as the int in
        // func(int) has no definitions and counts as one. So (a, b int, s string) expects 2 + 1 =
        // 3.
        expectedSize += size == 0 ? 1 : size;
      }
      if (actualSize == 1) {
        // A lone argument may be a call returning several values, as in f(g()), so its result
        // count replaces 1. A result of -1 means the count is unknown, and nothing is reported.
        actualSize = GoInspectionUtil.getExpressionResultCount(ContainerUtil.getFirstItem(expressionList));
        if (actualSize == -1) return;
      }

      // && binds tighter than ||: a variadic signature with expected size 3 accepts any actual
      // count of 2 or more. Otherwise only an exact match passes, and an actual count of 1 against
      // 2 reports "not enough".
      if (parameters.isVariadic() && expectedSize - 1 <= actualSize || actualSize == expectedSize) return;
      GoInspectionMessage message = actualSize > expectedSize ? message("go.inspection.problem.too.many.arguments.in.call",
                                                                        code(expression)) 
                                                              : message("go.inspection.problem.not.enough.arguments.in.call",
                                                                        code(expression));
      myHolder.registerProblem(o.getArgumentList(), message, getFixes(o));
    }
  }

  /**
   * Each fix adds itself only when its own availability check passes, so the array may be empty.
   */
  private static LocalQuickFix @NotNull [] getFixes(@NotNull GoCallExpr call) {
    List<LocalQuickFix> fixes = new SmartList<>();
    new GoChangeParametersQuickFix(call).addIfAvailable(fixes);
    new GoChangeResultParametersInCallQuickFix(call).addIfAvailable(fixes);
    return fixes.toArray(LocalQuickFix.EMPTY_ARRAY);
  }
}
