/*
 * Reports strings.Replace calls whose count argument is a numeric constant equal to zero. The
 * visitor recurses through super first, then checks only calls recognised as the standard library
 * strings.Replace. The last argument is tested for a numeric type and a constant value, and the
 * problem is registered on that argument.
 */
package com.selradex.inspections;

import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.util.GoStdlibUtil;
import com.selradex.util.Value;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.util.Comparing;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoStringsReplaceCountInspection extends GoInspectionBase {
  @Override
  @NotNull
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr callExpr) {
        super.visitCallExpr(callExpr);

        if (GoStdlibUtil.isStdLibCall(callExpr, "strings", "Replace")) {
          checkCountArgument(callExpr);
        }
      }

      private void checkCountArgument(@NotNull GoCallExpr callExpr) {
        List<GoExpression> args = callExpr.getArgumentList().getExpressionList();
        // In strings.Replace(s, old, new, n) the count is the last argument; an empty argument
        // list gives null and nothing is reported.
        GoExpression countArg = ContainerUtil.getLastItem(args);
        if (countArg == null || !GoTypeUtil.isNumericType(countArg.getGoType(null), countArg)) return;

        // Mark 0 in `strings.Replace` argument as a problem.
        Value value = countArg.getValue();
        Number number = value == null ? null : value.getNumber();
        // The comparison relies on equals against a Long, so only a Long zero matches; a count
        // with no known constant value gives null and is skipped.
        if (!Comparing.equal(0L, number)) return;

        holder.registerProblem(countArg, 
                               message("go.inspection.problem.bad.count.argument.of.strings.replace", code("strings.Replace"), REF),
                               ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
      }
    };
  }
}
