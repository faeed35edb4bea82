/*
 * Flags `errors.As` calls whose second argument has a known type that is not a pointer to an
 * interface or to a type implementing error. The visitor first confirms the call is the
 * standard-library `errors.As`, then takes the argument at index 1, resolves its type, and checks
 * it with the two helper predicates. When the argument itself is an interface or error type and
 * its address can be taken, the report offers a quick fix that prepends an ampersand.
 */
package com.selradex.inspections.vet;

import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.quickfix.GoReplaceExpressionQuickFix;
import com.selradex.util.GoStdlibUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;

public class GoErrorsAsInspection extends GoInspectionBase {
  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr call) {
        super.visitCallExpr(call);
        if (!GoStdlibUtil.isStdLibCall(call, "errors", "As")) {
          return;
        }

        // Index 1 is the target argument; `getOrElse` yields null when fewer than two arguments
        // are given, so such calls, like arguments whose type cannot be resolved, produce no
        // report.
        GoExpression arg = ContainerUtil.getOrElse(call.getArgumentList().getExpressionList(), 1, null);
        GoType type = arg != null ? arg.getGoType(null) : null;
        if (type != null && !pointerToInterfaceOrError(type, arg)) {
          GoInspectionMessage message = message("go.inspection.problem.invalid.second.argument.to.errors.as", code("errors.As"));
          // The fix is offered only when adding an ampersand yields a valid target: a variable of
          // type error is reported, and `&err` is a pointer to error. Otherwise the problem is
          // registered with no fix.
          LocalQuickFix[] fixes = interfaceOrError(type, arg) && GoExpressionUtil.canTakeAddressOf(arg)
                                  ? fixes(GoReplaceExpressionQuickFix.prependAmpersandQuickFix(arg))
                                  : null;
          holder.registerProblem(arg, message, fixes);
        }
      }

      private boolean pointerToInterfaceOrError(@NotNull GoType type, @NotNull GoExpression context) {
        GoType base = type.getUnderlyingType(context);
        if (!(base instanceof GoPointerType)) {
          return false;
        }
        GoType pointed = ((GoPointerType)base).getType();
        // A pointer whose element type cannot be resolved is treated as valid, so incomplete code
        // is not reported.
        return pointed == null || interfaceOrError(pointed, context);
      }

      private boolean interfaceOrError(@NotNull GoType type, @NotNull GoExpression context) {
        // The underlying type is checked for interfaces, while the declared type is checked for
        // implementing error.
        return type.getUnderlyingType(context) instanceof GoInterfaceType || GoStdlibUtil.implementsError(type, context);
      }
    };
  }
}
