/*
 * Static helpers shared by error checkers for Go assignments, var specs and statements with case
 * clauses. checkAssignmentCountMismatch compares target and value counts, using the result count
 * when there is a single right-hand expression, and reports mismatches with fixes chosen by
 * createFixes. checkLeftHandSideOfAssignment flags operands that cannot be assigned to and returns
 * whether all of them passed. reportMultipleDefaults marks every default after the first and links
 * each one back to the first. The withQuickFix overloads attach a fix and its descriptor to an
 * annotation builder.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.highlighting.GoAnnotationHolderBase;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoCaseClause;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.quickfix.GoChangeResultParametersInAssignmentQuickFix;
import com.selradex.quickfix.GoChangeResultParametersInVarSpecQuickFix;
import com.selradex.quickfix.GoDeleteExtraExpressionsQuickFix;
import com.selradex.quickfix.GoInsertBlankIdentifiersQuickFix;
import com.selradex.quickfix.GoNavigateToQuickFix;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public final class GoSpecCheckerUtil {
  /**
   * Uses two rules. With several values, each value counts as one and a mismatch also offers
   * deleting the extra values. With a single value, its result count is compared instead and
   * deletion is never offered.
   */
  public static void checkAssignmentCountMismatch(@NotNull PsiElement assignmentLikeElement,
                                                  @NotNull List<? extends PsiElement> left,
                                                  @NotNull List<GoExpression> right,
                                                  @NotNull GoAnnotationHolder holder) {
    int exprsCount = right.size();
    // With no values there is nothing to compare, so no error is reported.
    if (exprsCount == 0) {
      return;
    }

    int targetsCount = left.size();
    if (exprsCount == 1) {
      GoExpression singleExpr = right.get(0);
      // Two targets against an expression that the helper says has an omittable second bool value
      // are accepted without further checks.
      if (targetsCount == 2 && GoExpressionUtil.hasSecondBoolValueWhichCanBeOmitted(singleExpr)) return;
      exprsCount = GoInspectionUtil.getExpressionResultCount(singleExpr);
      // Both -1 and 0 skip the report. For example, a single expression with 3 results assigned to
      // 2 targets reports 2 vs 3.
      if (exprsCount != -1 && exprsCount != 0 && targetsCount != exprsCount) {
        createErrorAnnotation(holder, assignmentLikeElement, targetsCount, exprsCount, false);
      }
    }
    else if (targetsCount != exprsCount) {
      // For example, a, b = 1, 2, 3 gives 2 targets and 3 values, and the report also offers
      // deleting the extra value.
      createErrorAnnotation(holder, assignmentLikeElement, targetsCount, exprsCount, true);
    }
  }

  private static void createErrorAnnotation(@NotNull GoAnnotationHolder holder,
                                            @NotNull PsiElement assignmentLikeElement,
                                            int targetsCount,
                                            int expressionsCount,
                                            boolean deleteExtraExpressions) {
    GoInspectionMessage message =
      GoInspectionMessageWithI18n.message("go.error.annotator.assignment.count.mismatch", targetsCount, expressionsCount);
    AnnotationBuilder annotation = holder.newErrorAnnotation(assignmentLikeElement, message);

    // Count fixes are requested only when there are more values than targets, and they receive the
    // difference; 2 targets and 3 values give 1.
    List<LocalQuickFix> fixes = createFixes(
      assignmentLikeElement, targetsCount < expressionsCount, deleteExtraExpressions, expressionsCount - targetsCount
    );
    // Each call returns the builder with the fix added, so the variable is reassigned to keep the
    // chain; create() runs once, after all fixes are added.
    for (LocalQuickFix fix : fixes) {
      annotation = withQuickFix(annotation, fix, assignmentLikeElement, message);
    }

    annotation.create();
  }

  private static @NotNull List<LocalQuickFix> createFixes(@NotNull PsiElement assignmentLikeElement,
                                                          boolean needAssignmentCountMismatchFixes,
                                                          boolean deleteExtraExpressions,
                                                          int count) {
    List<LocalQuickFix> fixes = new SmartList<>();
    // Passing false lets the search match the element itself, so an element that is itself an
    // assignment or var spec is found.
    GoAssignmentStatement assignment = PsiTreeUtil.getParentOfType(assignmentLikeElement, GoAssignmentStatement.class, false);
    if (assignment != null) {
      new GoChangeResultParametersInAssignmentQuickFix(assignment).addIfAvailable(fixes);
    }

    GoVarSpec varSpec = PsiTreeUtil.getParentOfType(assignmentLikeElement, GoVarSpec.class, false);
    if (varSpec != null) {
      new GoChangeResultParametersInVarSpecQuickFix(varSpec).addIfAvailable(fixes);
    }

    if (needAssignmentCountMismatchFixes) {
      // List order is the order fixes are registered: result-parameter fixes first, then
      // insertion, then deletion.
      fixes.add(new GoInsertBlankIdentifiersQuickFix(count));
      if (deleteExtraExpressions) {
        fixes.add(new GoDeleteExtraExpressionsQuickFix(count));
      }
    }

    return fixes;
  }

  public static boolean checkLeftHandSideOfAssignment(@NotNull List<GoExpression> leftHandSide, @NotNull GoAnnotationHolder holder) {
    boolean noProblems = true;

    // Checking continues after a failure, so every bad operand gets its own annotation.
    for (GoExpression expression : leftHandSide) {
      if (!canBeOnLeftHandSide(expression)) {
        holder
          .newErrorAnnotation(expression,
                              GoInspectionMessageWithI18n.message("go.error.annotator.cannot.assign.to.expression", expression.getText()))
          .create();
        noProblems = false;
      }
    }

    return noProblems;
  }

  private static boolean canBeOnLeftHandSide(@NotNull GoExpression expression) {
    // Parentheses are stripped first, so (x) is judged as x; a null result is accepted rather than
    // reported.
    GoExpression unwrapped = expression.unwrapParentheses();

    return unwrapped == null ||
           GoExpressionUtil.isBlankGoReferenceExpression(unwrapped) ||
           GoPsiImplUtil.isMapIndexExpr(unwrapped) ||
           GoExpressionUtil.isAddressable(unwrapped);
  }

  public static void reportMultipleDefaults(@NotNull String statementName,
                                            @NotNull List<GoCaseClause> defaultCases,
                                            @NotNull GoAnnotationHolder holder) {
    // The list must not be empty, or get(0) throws. The first default is left unmarked and becomes
    // the navigation target.
    GoCaseClause firstClause = defaultCases.get(0);
    // One fix instance is shared by all annotations because its target never changes.
    GoNavigateToQuickFix navigateToQuickFix = new GoNavigateToQuickFix(firstClause, GoBundle.message("go.terms.duplicated.default"));
    for (int i = 1; i < defaultCases.size(); i++) {
      // Lets a cancelled highlighting pass stop partway through a long list of clauses.
      ProgressManager.checkCanceled();
      PsiElement aDefault = defaultCases.get(i).getDefault();
      // Each clause passed here must have a default keyword; the annotation sits on that keyword
      // rather than on the whole clause.
      assert aDefault != null;
      GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.multiple.defaults", statementName);
      withQuickFix(holder.newErrorAnnotation(aDefault, message), navigateToQuickFix, aDefault, message).create();
    }
  }

  @Contract(pure = true)
  public static @NotNull AnnotationBuilder withQuickFix(@NotNull AnnotationBuilder annotation,
                                                        @NotNull LocalQuickFix fix,
                                                        @NotNull PsiElement element,
                                                        @NotNull GoInspectionMessage message) {
    // The descriptor is built from element and message, and registerFix returns the builder so
    // further fixes can be chained.
    AnnotationBuilder builder =
      annotation.newLocalQuickFix(fix, GoAnnotationHolderBase.createDescriptor(element, message)).registerFix();

    return builder;
  }

  @Contract(pure = true)
  public static @NotNull AnnotationBuilder withQuickFix(@NotNull AnnotationBuilder annotation,
                                                        @NotNull LocalQuickFix fix,
                                                        @NotNull PsiElement element,
                                                        @NotNull TextRange range,
                                                        @NotNull GoInspectionMessage message) {
    // Same as above, but the descriptor also carries range, so the fix can apply to part of
    // element.
    AnnotationBuilder builder =
      annotation.newLocalQuickFix(fix, GoAnnotationHolderBase.createDescriptor(element, range, message)).registerFix();

    return builder;
  }
}
