/*
 * Reports assignments that store the result of a sync/atomic Add call back into the value the call
 * updates, such as x = atomic.AddInt64(&x, 1). Plain assignments and short variable declarations
 * both go through processAssignments, which pairs each left side with its right side by position.
 * A pair is checked only when the right side is a call to one of the listed Add functions.
 */
package com.selradex.inspections.vet;

import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.util.GoStdlibUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoVetAtomicInspection extends GoInspectionBase {
  /**
   * Only these sync/atomic functions are examined; other atomic calls are ignored.
   */
  private static final String[] ATOMIC_ADD_FUNCTIONS = {"AddInt32", "AddInt64", "AddUint32", "AddUint64", "AddUintptr"};

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitAssignmentStatement(@NotNull GoAssignmentStatement assignmentStatement) {
        super.visitAssignmentStatement(assignmentStatement);
        processAssignments(assignmentStatement.getLeftHandExprList().getExpressionList(),
                           assignmentStatement.getExpressionList());
      }

      @Override
      public void visitShortVarDeclaration(@NotNull GoShortVarDeclaration shortVarDeclaration) {
        super.visitShortVarDeclaration(shortVarDeclaration);
        processAssignments(shortVarDeclaration.getVarDefinitionList(),
                           shortVarDeclaration.getExpressionList());
      }

      private <T extends PsiElement> void processAssignments(@NotNull List<T> left, @NotNull List<GoExpression> right) {
        // Forms with unequal counts, such as a multi-value call on the right, are skipped
        // entirely.
        if (left.size() != right.size()) return;
        for (Pair<T, GoExpression> pair : ContainerUtil.zip(left, right)) {
          // Definitions for which isPrimaryDefinition holds are skipped, so in a short declaration
          // only the remaining names reach the check.
          if (pair.first instanceof GoVarDefinition && GoInspectionUtil.isPrimaryDefinition((GoNamedElement)pair.first)) continue;
          GoCallExpr call = ObjectUtils.tryCast(pair.second, GoCallExpr.class);
          if (GoStdlibUtil.isStdLibCall(call, "sync/atomic", ATOMIC_ADD_FUNCTIONS)) checkAtomicAddAssignment(pair.first, call);
        }
      }

      // Reports x = atomic.AddXxx(&x, ...) and *p = atomic.AddXxx(p, ...)
      private <T extends PsiElement> void checkAtomicAddAssignment(@NotNull T left, @NotNull GoCallExpr right) {
        List<GoExpression> args = right.getArgumentList().getExpressionList();
        // The Add functions take an address and a delta; calls with any other argument count are
        // not reported.
        if (args.size() != 2) return;

        GoExpression firstArg = args.get(0);
        // Matches two shapes: the first argument is &left, or the left side is *p and the first
        // argument is p.
        if (firstArg instanceof GoUnaryExpr && ((GoUnaryExpr)firstArg).getBitAnd() != null &&
            identical(left, ((GoUnaryExpr)firstArg).getExpression())
            ||
            left instanceof GoUnaryExpr && ((GoUnaryExpr)left).getMul() != null &&
            GoExpressionUtil.identical(((GoUnaryExpr)left).getExpression(), firstArg)) {
          holder.registerProblem(left, message("go.inspection.problem.direct.assignment.to.atomic.value"));
        }
      }

      private <T extends PsiElement> boolean identical(@NotNull T left, @Nullable GoExpression right) {
        // Expressions on the left are compared structurally with the argument.
        if (left instanceof GoExpression) return GoExpressionUtil.identical((GoExpression)left, right);
        if (left instanceof GoVarDefinition) {
          // A name in a short declaration is compared by what its reference resolves to, against
          // the resolution of the argument when that is a reference expression.
          PsiReference leftReference = left.getReference();
          PsiElement leftResolve = leftReference != null ? leftReference.resolve() : null;
          if (leftResolve == null) return false;
          PsiElement rightResolve =
            ObjectUtils.doIfCast(right, GoReferenceExpression.class, given -> ((GoResolvable)given).resolve());
          return leftResolve.isEquivalentTo(rightResolve);
        }
        // Any other kind of left side is never reported.
        return false;
      }
    };
  }
}
