/*
 * Reports Go assignments and short variable declarations whose right-hand value is the very
 * variable being assigned, such as `x = x` or `*p = *p`, and offers a quick fix that deletes them.
 * The visitor pairs targets with values by position and hands each pair to one of two
 * isSelfAssignment overloads: plain assignments compare reference text after stripping matching
 * dereferences, while `:=` declarations also require both sides to resolve to an equivalent
 * definition. Only the plain `=` operator is checked, and statements whose target and value counts
 * differ are skipped.
 */
package com.selradex.inspections;

import com.selradex.GoTypes;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.quickfix.GoDeleteSelfAssignmentQuickFix;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.function.BiPredicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSelfAssignmentInspection extends GoInspectionBase {
  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitAssignmentStatement(@NotNull GoAssignmentStatement assignmentStatement) {
        super.visitAssignmentStatement(assignmentStatement);
        // Compound operators such as `x += x` change the value, so only a plain `=` can be a no-op
        // self-assignment.
        if (!isSimpleAssignment(assignmentStatement)) return;

        List<GoExpression> targetExprs = assignmentStatement.getLeftHandExprList().getExpressionList();
        List<GoExpression> assignedExprs = assignmentStatement.getExpressionList();
        checkSelfAssignment(targetExprs, assignedExprs, (target, assigned) -> isSelfAssignment(target, assigned));
      }

      @Override
      public void visitShortVarDeclaration(@NotNull GoShortVarDeclaration shortVarDeclaration) {
        super.visitShortVarDeclaration(shortVarDeclaration);
        List<GoVarDefinition> varDefinitions = shortVarDeclaration.getVarDefinitionList();
        List<GoExpression> assignedExprs = shortVarDeclaration.getRightExpressionsList();
        checkSelfAssignment(varDefinitions, assignedExprs, (target, assigned) -> isSelfAssignment(target, assigned));
      }

      private <T, A extends GoExpression> void checkSelfAssignment(@NotNull List<T> targets,
                                                                   @NotNull List<A> assignedExprs,
                                                                   @NotNull BiPredicate<T, A> isSelfAssignment) {
        // A count mismatch means a multi-value call such as `a, b = f()` (2 targets, 1
        // expression), where targets cannot be paired with values, so nothing is reported.
        if (targets.size() != assignedExprs.size()) return;

        // Pairing is strictly positional, so a swap `a, b = b, a` yields the pairs (a, b) and (b,
        // a) and neither is flagged.
        for (Pair<T, A> assign : ContainerUtil.zip(targets, assignedExprs)) {
          if (isSelfAssignment.test(assign.first, assign.second)) {
            // The problem is placed on the assigned value, not the target.
            holder.registerProblem(assign.second,
                                   message("go.inspection.problem.value.is.assigned.to.itself",
                                                              REF),
                                   ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                                   new GoDeleteSelfAssignmentQuickFix());
          }
        }
      }
    };
  }

  private static boolean isSimpleAssignment(@NotNull GoAssignmentStatement assignmentStatement) {
    PsiElement operator = assignmentStatement.getAssignOp().getOperator();
    // A missing operator token gives a null type, which fails the ASSIGN comparison and skips the
    // statement.
    IElementType operatorType = operator != null ? operator.getNode().getElementType() : null;
    return operatorType == GoTypes.ASSIGN;
  }

  /**
   * Both sides are unwrapped together, so `*p = *p` reduces to `p` and `p` and is flagged, while
   * `*p = p` leaves a unary target that is not a reference and is not flagged. Targets resolving
   * to a constant are excluded, and the final test is textual equality only.
   */
  private static boolean isSelfAssignment(@Nullable GoExpression targetExpr, @Nullable GoExpression assignedExpr) {
    if (targetExpr == null || assignedExpr == null) return false;
    Pair<GoExpression, GoExpression> unwrapped = unwrapParensAndDereference(targetExpr, assignedExpr);
    targetExpr = unwrapped.first;
    assignedExpr = unwrapped.second;
    //noinspection ConstantConditions
    return targetExpr instanceof GoReferenceExpression &&
           assignedExpr instanceof GoReferenceExpression &&
           !(((GoReferenceExpression)targetExpr).resolve() instanceof GoConstDefinition) &&
           isSameText(targetExpr, assignedExpr);
  }

  /**
   * Equal text is not enough for `:=`, because a new variable may carry the same name as the value
   * it reads. The pair is flagged only when both sides also resolve to equivalent definitions of
   * the same kind.
   */
  private static boolean isSelfAssignment(@Nullable GoVarDefinition targetVarDefinition, @Nullable GoExpression assignedExpr) {
    if (targetVarDefinition == null || assignedExpr == null) return false;
    assignedExpr = GoPsiImplUtil.unwrapParentheses(assignedExpr);
    if (!(assignedExpr instanceof GoReferenceExpression)) return false;

    GoReferenceExpression assignedRef = (GoReferenceExpression)assignedExpr;
    return isSameText(targetVarDefinition, assignedRef) && isResolveToSameDefinition(targetVarDefinition, assignedRef);
  }

  @NotNull
  private static Pair<GoExpression, GoExpression> unwrapParensAndDereference(@NotNull GoExpression targetExpr,
                                                                             @NotNull GoExpression assignedExpr) {
    // Each pass strips parentheses from both sides and removes one `*` from each only if both
    // sides are dereferences. For example, `(*(*p))` against `**p` takes two passes and ends at
    // `p` and `p`. It stops as soon as either side lacks a `*`, keeping the dereference depth
    // equal.
    while (true) {
      GoExpression unwrappedTarget = GoPsiImplUtil.unwrapParentheses(targetExpr);
      GoExpression unwrappedAssigned = GoPsiImplUtil.unwrapParentheses(assignedExpr);
      if (unwrappedTarget instanceof GoUnaryExpr && ((GoUnaryExpr)unwrappedTarget).getMul() != null &&
          unwrappedAssigned instanceof GoUnaryExpr && ((GoUnaryExpr)unwrappedAssigned).getMul() != null) {
        targetExpr = ((GoUnaryExpr)unwrappedTarget).getExpression();
        assignedExpr = ((GoUnaryExpr)unwrappedAssigned).getExpression();
      }
      else {
        return Pair.pair(unwrappedTarget, unwrappedAssigned);
      }
    }
  }

  private static boolean isSameText(@NotNull PsiElement targetElem, @NotNull PsiElement assignedElem) {
    String assignedText = assignedElem.getText();
    // Empty text is rejected so that two elements with no text are never treated as the same name.
    return assignedText != null && !assignedText.isEmpty() && targetElem.textMatches(assignedText);
  }

  private static boolean isResolveToSameDefinition(@NotNull GoVarDefinition targetVarDefinition,
                                                   @NotNull GoReferenceExpression assignedRef) {
    PsiReference targetVarReference = targetVarDefinition.getReference();
    PsiElement targetResolve = targetVarReference != null ? targetVarReference.resolve() : null;
    PsiElement assignedResolve = assignedRef.resolve();
    // A null or unrelated resolve result fails every instanceof branch, so isEquivalentTo is
    // reached only with two non-null definitions of the same kind.
    return ((targetResolve instanceof GoVarDefinition && assignedResolve instanceof GoVarDefinition)
            || (targetResolve instanceof GoParamDefinition && assignedResolve instanceof GoParamDefinition)
            || (targetResolve instanceof GoReceiver && assignedResolve instanceof GoReceiver))
           && targetResolve.isEquivalentTo(assignedResolve);
  }
}
