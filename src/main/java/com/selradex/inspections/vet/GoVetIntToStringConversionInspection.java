/*
 * Flags Go conversions of an integer value to a string type, such as `string(n)`, which yield the
 * character with that code point rather than the decimal text. visitCallExpr treats a call as such
 * a conversion when the callee expression's type is a string type and the call has exactly one
 * argument, and it skips byte, rune and untyped rune arguments. It then builds a message naming
 * both types and offers up to two quick fixes: GoIntToStringConversionCallQuickFix when the call
 * is in a GoFile, and GoRuneConversionQuickFix when the argument's underlying type passes
 * isIntType.
 */
package com.selradex.inspections.vet;

import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.quickfix.GoIntToStringConversionCallQuickFix;
import com.selradex.quickfix.GoRuneConversionQuickFix;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.psi.PsiFile;
import com.intellij.util.SmartList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoVetIntToStringConversionInspection extends GoInspectionBase {

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr call) {
        super.visitCallExpr(call);
        GoExpression callExpression = call.getExpression();
        GoType callExpressionType = callExpression.getGoType(null);
        // For `string(n)` the callee `string` itself has a string type, which is how a conversion
        // is told apart from an ordinary call.
        if (callExpressionType != null && GoTypeUtil.isString(callExpressionType, callExpression)) {
          List<GoExpression> argumentExpressions = call.getArgumentList().getExpressionList();
          if (argumentExpressions.size() != 1) return;
          GoExpression argument = argumentExpressions.get(0);
          GoType argumentUnderlyingType = argument.getGoUnderlyingType(null);
          // Rune and byte values and untyped rune constants such as `'a'` are excluded, as
          // converting those is the usual way to build characters.
          if (argumentUnderlyingType != null && GoTypeUtil.isIntegerType(argumentUnderlyingType, argument) &&
              !(argumentUnderlyingType instanceof GoLightType.LightUntypedRuneType) &&
              !GoTypeUtil.isRuneType(argumentUnderlyingType, argument) &&
              !GoTypeUtil.isByteType(argumentUnderlyingType, argument)) {
            GoType argumentType = argument.getGoType(null);
            if (argumentType == null) return;
            String underlyingArgumentTypeName = argumentUnderlyingType.getText();
            String argumentTypeName = argumentType.getText();
            // For a named type, e.g. `MyInt` whose underlying type is `int`, the message shows
            // "MyInt (int)"; for plain `int` it shows just "int".
            if (!underlyingArgumentTypeName.equals(argumentTypeName)) argumentTypeName += " (" + underlyingArgumentTypeName + ")";
            String callExpressionText = callExpression.getText();
            List<@NotNull LocalQuickFix> fixes = new SmartList<>();
            String argumentText = argument.getText();

            PsiFile file = call.getContainingFile();
            if (file instanceof GoFile) {
              // The fix receives the bare callee text, because the " (string)" suffix is only
              // appended afterwards.
              LocalQuickFix conversionCallFix = new GoIntToStringConversionCallQuickFix(call, (GoFile)file, callExpressionType, callExpressionText,
                                                                                        argumentType, argumentUnderlyingType, argumentText);
              fixes.add(conversionCallFix);
            }
            // For a conversion through a named string type such as `MyStr(n)`, the message shows
            // "MyStr (string)".
            if (!"string".equals(callExpressionText)) callExpressionText += " (string)";

            // The rune conversion fix is offered only when isIntType accepts the underlying type,
            // not for every integer type.
            if (GoTypeUtil.isIntType(argumentUnderlyingType, argument)) {
              fixes.add(new GoRuneConversionQuickFix(argumentText));
            }

            GoInspectionMessage message =
              message("go.inspection.problem.conversion.from.int.to.string", argumentTypeName, callExpressionText);
            // When neither fix applies the list is empty, and the problem is registered with an
            // empty fix array.
            holder.registerProblem(argument, message, fixes.toArray(LocalQuickFix.EMPTY_ARRAY));
          }
        }
      }
    };
  }
}
