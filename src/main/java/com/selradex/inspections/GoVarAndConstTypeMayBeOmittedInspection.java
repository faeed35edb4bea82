/*
 * Flags the explicit type in a var or const spec when every initializer already has exactly that
 * type. The type is shown as unused and a quick fix deletes it. The inspection implements the
 * cleanup interface, so it can also run during code cleanup.
 */
package com.selradex.inspections;

import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.quickfix.GoDeleteQuickFix;
import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoVarAndConstTypeMayBeOmittedInspection extends GoInspectionBase implements CleanupLocalInspectionTool {
  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitVarOrConstSpec(@NotNull GoVarOrConstSpec o) {
        super.visitVarOrConstSpec(o);
        GoType type = o.getType();
        GoType rawType = o.getRawType();
        // The declared type is used for comparison, while the raw type element is what gets
        // highlighted and deleted.
        if (type == null || rawType == null) return;
        List<GoExpression> expressions = o.getExpressionList();
        // A spec without initializers, such as `var x int`, needs its type.
        if (expressions.isEmpty()) return;
        for (GoExpression expression : expressions) {
          GoType expressionType = expression.getGoType(null);
          // One failing initializer keeps the type for the whole spec. For `const c int = 1`, the
          // untyped constant 1 means dropping int would leave c untyped, so a const spec with an
          // untyped initializer is never flagged.
          if (expressionType == null ||
              GoTypeUtil.isCType(expressionType, expression) ||
              expressionType instanceof GoLightType.LightUntypedType && o instanceof GoConstSpec ||
              !GoTypeUtil.identical(type, expressionType, true, expression)) {
            return;
          }
        }
        holder.registerProblem(rawType, message("go.inspection.type.can.be.omitted.message"),
                               ProblemHighlightType.LIKE_UNUSED_SYMBOL, GoDeleteQuickFix.Fixes.DELETE_TYPE_FIX);
      }
    };
  }
}
