/*
 * Reports Go type mismatches to a problems holder as the PSI tree is visited. It covers call
 * arguments, `for` and `if` conditions, range expressions, expression-switch cases, return values,
 * and expressions placed directly in a code fragment that carries an expected type. Most checks
 * ask GoTypeUtil for the expected types at an expression and test the expression against them.
 * Failures are registered with a message and, where available, quick fixes. Message helpers switch
 * type names to full paths when the actual and expected types would otherwise print identically.
 * The holder is the only state, so each visit is independent of the others.
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionProblemUtil;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoExprCaseClause;
import com.selradex.psi.GoExprSwitchStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoForClause;
import com.selradex.psi.GoForStatement;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.expectedTypes.GoExpectedTypes;
import com.selradex.psi.impl.expectedTypes.GoExpectedTypesCheckResult;
import com.selradex.psi.impl.typesCompatibility.GoCannotBeNil;
import com.selradex.psi.impl.typesCompatibility.GoInvalidUseOfTripleDot;
import com.selradex.psi.impl.typesCompatibility.GoTypeCheckResult;
import com.selradex.psi.impl.typesCompatibility.GoTypesNotCompatible;
import com.selradex.quickfix.GoAddMissingReturnValuesQuickFix;
import com.selradex.quickfix.GoChangeParametersQuickFix;
import com.selradex.quickfix.GoChangeResultParametersInReturnQuickFix;
import com.selradex.quickfix.GoChangeResultParametersQuickFix;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypesCompatibilityInspection extends GoVisitor {
  /**
   * Sink for every problem this visitor finds; it is supplied by the caller and only written to,
   * never read.
   */
  @NotNull private final GoProblemsHolder myHolder;

  public GoTypesCompatibilityInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitCallExpr(@NotNull GoCallExpr o) {
    super.visitCallExpr(o);
    // Conversion expressions are skipped entirely, so their operand is never matched against
    // parameter types here.
    if (GoPsiUtil.isConversionExpression(o)) return;
    GoArgumentList argumentList = o.getArgumentList();
    List<GoExpression> expressionList = argumentList.getExpressionList();
    boolean variadic = argumentList.isVariadic();
    boolean isRealOrImagCall = GoPsiUtil.isBuiltinFunctionCall(o, "real", "imag");
    int size = expressionList.size();
    for (int i = 0; i < size; i++) {
      // In `append(b, s...)` a string may be spread into a byte slice, so argument index 1 is
      // exempt from the generic check. The helper also exempts it when the string argument's type
      // cannot be resolved.
      if (i == 1 && isAppendVariadicStringToByteSlice(o)) continue;
      // For `real`/`imag`, an argument that fails the complex-type test is reported by the helper
      // and skipped, so the generic check cannot report it a second time. Arguments that pass
      // continue into the generic check.
      if (isRealOrImagCall && !processExpressionInRealOrImagCall(expressionList.get(i))) continue;

      // Only the last argument can carry the spread: for `f(a, b...)` the size is 2, so i=1 is
      // last and argIsVariadic is true only for `b`.
      boolean last = i + 1 == size;
      boolean argIsVariadic = variadic && last;
      GoExpression expression = expressionList.get(i);
      GoExpectedTypes expectedTypes = GoTypeUtil.getExpectedTypes(expression);
      if (!expectedTypes.areEmpty()) {
        GoExpectedTypesCheckResult result = expectedTypes
          .checkCompatibleWith(expression, false, argIsVariadic, null);
        // Only the kind of the first problem selects the message. The full problem list is still
        // handed to registerProblem in the generic branch for extra detail and fixes.
        GoTypeCheckResult firstProblem = ContainerUtil.getFirstItem(result.getProblems());
        if (firstProblem != null) {
          if (firstProblem instanceof GoInvalidUseOfTripleDot) {
            List<LocalQuickFix> fixes = new SmartList<>();
            new GoChangeParametersQuickFix(o).addIfAvailable(fixes);
            myHolder.registerProblem(expression,
                                     GoInspectionProblemUtil.message("go.inspection.problem.invalid.use.of.triple.dot"),
                                     fixes.toArray(LocalQuickFix.EMPTY_ARRAY));
          }
          else if (firstProblem instanceof GoCannotBeNil) {
            myHolder.registerProblem(expression, GoInspectionProblemUtil.message("go.inspection.problem.nil.is.not.allowed",
                                                                                 GoInspectionProblemUtil.code("nil"),
                                                                                 getPresentationText(expectedTypes, false, argIsVariadic)));
          }
          else {
            GoInspectionMessage message = callArgumentErrorMessage(expression, argIsVariadic, expectedTypes);
            // Conversion fixes are not suggested for a spread argument, since suggestConversion is
            // false when argIsVariadic.
            registerProblem(myHolder, expression, message, result.getProblems(), !argIsVariadic);
          }
        }
      }
    }
  }

  @Override
  public void visitForStatement(@NotNull GoForStatement o) {
    super.visitForStatement(o);
    // A bare `for cond {}` keeps its condition on the statement itself; a three-part clause keeps
    // it on the clause. A clause with no condition (`for ;; {}`) yields null, and checkCondition
    // ignores null.
    GoExpression expression = o.getExpression();
    if (expression != null) {
      checkCondition(expression);
    }
    else {
      GoForClause clause = o.getForClause();
      if (clause != null) {
        checkCondition(clause.getExpression());
      }
    }
  }

  @Override
  public void visitIfStatement(@NotNull GoIfStatement o) {
    super.visitIfStatement(o);
    GoExpression expression = o.getExpression();
    if (expression != null) {
      checkCondition(expression);
    }
    else {
      // When no condition expression was parsed, a simple statement is treated as the condition
      // only if it is exactly one expression with no right-hand side and no nested statement.
      // Anything else, such as an assignment, is left unchecked.
      GoSimpleStatement statement = ObjectUtils.tryCast(o.getStatement(), GoSimpleStatement.class);
      if (statement != null) {
        GoLeftHandExprList leftHandExprList = statement.getLeftHandExprList();
        List<GoExpression> expressions = leftHandExprList != null ? leftHandExprList.getExpressionList() : Collections.emptyList();
        if (expressions.size() == 1 && statement.getExpression() == null && statement.getStatement() == null) {
          checkCondition(ContainerUtil.getFirstItem(expressions));
        }
      }
    }
  }

  @Override
  public void visitRangeClause(@NotNull GoRangeClause o) {
    super.visitRangeClause(o);
    GoExpression expression = o.getRangeExpression();
    // Reports an expression that does not fit the types expected at the range position; C types
    // and positions with no expected types pass.
    if (expression != null && !isCompatibleWithExpectedTypes(expression)) {
      myHolder.registerProblem(expression, GoInspectionProblemUtil.message("go.inspection.problem.cannot.range",
                                                                           GoTypeCheckingUtil.getPresentationText(expression)));
      return;
    }
  }

  @Override
  public void visitExprSwitchStatement(@NotNull GoExprSwitchStatement switchStatement) {
    super.visitExprSwitchStatement(switchStatement);

    GoExpression switchExpr = switchStatement.getCondition();
    // A switch with no tag compares its cases against `true`, so that text stands in for the
    // missing switch expression in messages.
    String switchExprText = switchExpr != null ? switchExpr.getText() : "true";

    List<GoExprCaseClause> clauses = switchStatement.getExprCaseClauseList();
    // Expected types come only from the first case's first expression and are reused for every
    // case. An empty clause list, or an empty first clause, ends the check early.
    GoExpression firstCaseExpression = Optional.of(clauses)
      .map(ContainerUtil::getFirstItem)
      .map(GoExprCaseClause::getExpressionList)
      .map(ContainerUtil::getFirstItem)
      .orElse(null);
    if (firstCaseExpression == null) return;

    GoExpectedTypes expectedTypes = GoTypeUtil.getExpectedTypes(firstCaseExpression);
    if (expectedTypes.areEmpty()) return;
    GoType type = firstCaseExpression.getGoType(null);
    // Full paths are needed when the first case's type prints the same as some expected type, for
    // example two distinct types with the same short name. Without full paths the message would
    // read as "T vs T".
    boolean needFullPath = ContainerUtil.or(expectedTypes.asList(),
                                            expectedType -> GoTypeCheckingUtil.haveSamePresentation(type, expectedType.getType()));
    String expectedTypesText = getPresentationText(expectedTypes, needFullPath, false);

    // Every case expression is checked, including the first one, which supplied the expected
    // types.
    for (GoExprCaseClause caseClause : clauses) {
      for (GoExpression expr : caseClause.getExpressionList()) {
        GoExpectedTypesCheckResult result = expectedTypes.checkCompatibleWith(expr, false, false, null);
        if (result.getProblems().isEmpty()) continue;
        GoInspectionMessage errorMessage = expressionSwitchErrorMessage(switchExprText, expr, expectedTypesText, needFullPath);
        registerProblem(myHolder, expr, errorMessage, result.getProblems(), true);
      }
    }
  }

  @Override
  public void visitReturnStatement(@NotNull GoReturnStatement o) {
    // Results are taken from the nearest enclosing signature owner; a return with no such owner is
    // not checked.
    GoSignatureOwner signatureOwner = PsiTreeUtil.getParentOfType(o, GoSignatureOwner.class);
    if (signatureOwner == null) return;

    GoType resultType = signatureOwner.getResultType();
    List<GoType> resultTypes = GoTypeUtil.getListOfTypesFromTypeList(resultType);
    int resultTypesCount = resultTypes.size();

    List<GoExpression> expressions = o.getExpressionList();
    List<GoType> expressionTypes = GoTypeUtil.getTypesOfExpressions(expressions);
    int expressionTypesCount = expressionTypes.size();
    // Counts differ when one call supplies several values. For `return f()` where `f` returns
    // `(int, error)`, there is 1 expression and 2 types, so fromTypeList is true and every
    // mismatch is reported on that single call.
    boolean fromTypeList = expressionTypesCount != expressions.size();

    // A bare `return` is allowed when the results are named: 0 values against named results is not
    // a count error.
    if (expressionTypesCount != resultTypesCount && !(hasNamedParametersInResult(signatureOwner) && expressionTypesCount == 0)) {
      // For example, 3 values against 2 results is too many. The add-missing-values fix is offered
      // only when there are too few.
      boolean tooMany = expressionTypesCount > resultTypesCount;
      List<LocalQuickFix> fixes = new SmartList<>();
      if (!tooMany) {
        fixes.add(new GoAddMissingReturnValuesQuickFix());
      }
      new GoChangeResultParametersQuickFix(o).addIfAvailable(fixes);
      new GoChangeResultParametersInReturnQuickFix(o).addIfAvailable(fixes);
      myHolder.registerProblem(o, tooMany ? GoInspectionProblemUtil.message("go.inspection.problem.too.many.arguments.to.return")
                                          : GoInspectionProblemUtil.message("go.inspection.problem.not.enough.arguments.to.return"),
                               fixes.toArray(LocalQuickFix.EMPTY_ARRAY));
      // After a count mismatch the per-value loop is skipped, because value i would not line up
      // with result i.
      return;
    }

    for (int i = 0; i < expressionTypesCount; i++) {
      GoExpression expression = expressions.get(fromTypeList ? 0 : i);
      GoType expressionType = expressionTypes.get(i);
      GoType resType = resultTypes.get(i);
      // A value whose type is unknown gets a null result and is never reported.
      GoTypeCheckResult result = expressionType != null ? GoTypeUtil.checkAssignable(resType, expression, expressionType, false) : null;
      // Only results of kind GoTypesNotCompatible are reported here; any other kind of result is
      // ignored.
      if (result instanceof GoTypesNotCompatible) {
        GoInspectionMessage message = GoTypeCheckingUtil.commonErrorDescription(expression, expressionType, resType, result);
        GoTypeCheckingUtil.registerProblem(myHolder, expression, message, resType, result);
      }
    }
  }

  @Override
  public void visitExpression(@NotNull GoExpression expression) {
    // Only expressions whose direct parent is a code fragment with an expected type are checked;
    // every other expression returns here.
    GoType expectedType = ObjectUtils.doIfCast(expression.getParent(), GoCodeFragment.class, GoCodeFragment::getExpectedType);
    if (expectedType == null) return;
    GoType expressionType = expression.getGoType(null);
    if (expressionType == null) return;
    if (isCompatibleWithExpectedTypes(expression)) return;
    myHolder.registerProblem(expression, GoTypeCheckingUtil.commonErrorDescription(expression, expressionType, expectedType, null));
  }

  /**
   * True for `append(x, y...)` where `y` is a string and `x` has an underlying byte-slice type. It
   * is also true when `y`'s type is unresolved, so unresolved cases are not flagged. It is false
   * with fewer than two arguments or no triple dot.
   */
  private static boolean isAppendVariadicStringToByteSlice(@NotNull GoCallExpr callExpr) {
    if (!GoPsiUtil.isBuiltinFunctionCall(callExpr, "append")) return false;
    GoArgumentList argumentList = callExpr.getArgumentList();
    if (argumentList.getTripleDot() == null) return false;
    List<GoExpression> expressionList = argumentList.getExpressionList();
    if (expressionList.size() <= 1) return false;
    GoExpression byteSlice = expressionList.get(0);
    GoExpression string = expressionList.get(1);
    GoType stringType = string.getGoType(null);
    if (stringType == null) return true;
    if (!GoTypeUtil.isString(stringType, string)) return false;
    return GoTypeUtil.isByteSlice(byteSlice.getGoUnderlyingType(null), byteSlice);
  }

  /**
   * Returns false after reporting a problem when the argument's underlying type, passed through
   * GoTypeUtil.getDefaultType, is neither complex64 nor complex128. Returns true when the type is
   * unknown, so the caller goes on to the generic check.
   */
  private boolean processExpressionInRealOrImagCall(@NotNull GoExpression expression) {
    GoType type = expression.getGoType(null);
    if (type == null) return true;
    GoType underlyingType = GoTypeUtil.getDefaultType(type.getUnderlyingType(expression));
    if (!GoTypeUtil.identical(underlyingType, GoPsiImplUtil.getBuiltinType("complex64", expression), expression) &&
        !GoTypeUtil.identical(underlyingType, GoPsiImplUtil.getBuiltinType("complex128", expression), expression)) {
      myHolder.registerProblem(expression,
                               GoInspectionProblemUtil.message("go.inspection.problem.invalid.argument.must.be.complex.type",
                                                               GoInspectionProblemUtil.REF, type.getPresentationText()));
      return false;
    }
    return true;
  }

  /**
   * Null conditions are ignored. Any other expression that fails the expected-type check is
   * reported with the non-bool-condition message.
   */
  private void checkCondition(@Nullable GoExpression o) {
    if (o == null) return;
    if (isCompatibleWithExpectedTypes(o)) return;
    myHolder.registerProblem(o, GoInspectionProblemUtil.message("go.inspection.problem.non.bool.used.as.condition",
                                                                GoTypeCheckingUtil.getPresentationText(o)));
  }

  /**
   * Lenient by design: this is true for null, for types GoTypeUtil.isCType accepts, and for
   * positions with no expected types. It is false only when expected types exist and the
   * expression is not compatible with them.
   */
  private static boolean isCompatibleWithExpectedTypes(@Nullable GoExpression expression) {
    if (expression != null && GoTypeUtil.isCType(expression.getGoType(null), expression)) return true;
    GoExpectedTypes expectedTypes = expression != null ? GoTypeUtil.getExpectedTypes(expression) : null;
    return expectedTypes == null || expectedTypes.areEmpty() || expectedTypes.areCompatibleWith(expression, false, false, null);
  }
  
  /**
   * True only when the result is written as a parameter list rather than a single type, and at
   * least one of its definitions has a non-empty name.
   */
  private static boolean hasNamedParametersInResult(@NotNull GoSignatureOwner o) {
    GoSignature signature = o.getSignature();
    GoResult result = signature != null ? signature.getResult() : null;
    if (result == null) return false;
    GoType type = result.getType();
    if (type != null) return false;
    GoParameters parameters = result.getParameters();
    if (parameters == null) return false;
    return StreamEx.of(parameters.getDefinitionList()).map(NavigationItem::getName).anyMatch(StringUtil::isNotEmpty);
  }

  @NotNull
  @NonNls
  private static String getPresentationText(@NotNull GoExpectedTypes expectedTypes, boolean needFullPath, boolean isVariadic) {
    // Precondition: callers ensure the expected types are not empty, as visitCallExpr and
    // visitExprSwitchStatement do before they call this.
    assert !expectedTypes.asList().isEmpty();
    List<String> expectedTypeTexts = ContainerUtil.map(expectedTypes.asList(), expected -> {
      GoType innerType = expected.getType();
      String presentation = innerType != null ? GoTypeCheckingUtil.getPresentationText(innerType, needFullPath)
                                              : expected.getPresentationText();
      // For a spread argument, a variadic parameter is shown as a slice, so `...int` appears as
      // `[]int`.
      return isVariadic && expected.isVariadic() ? "[]" + presentation : presentation;
    });

    // A single type is returned as is. For [int, string, bool], "int, string" and "bool" are
    // passed as the two arguments of the bundle message.
    if (expectedTypeTexts.size() == 1) return expectedTypeTexts.get(0);
    List<String> first = ContainerUtil.getFirstItems(expectedTypeTexts, expectedTypeTexts.size() - 1);
    String last = ContainerUtil.getLastItem(expectedTypeTexts);
    return GoBundle.message("go.inspection.problem.type.or.type", StringUtil.join(first, ", "), last);
  }

  @NotNull
  private static GoInspectionMessage callArgumentErrorMessage(@NotNull GoExpression e,
                                                              boolean isVariadic,
                                                              @NotNull GoExpectedTypes expectedTypes) {
    // The argument's type may be null here; it is only compared by presentation to decide whether
    // full paths are needed.
    GoType type = e.getGoType(null);
    boolean needFullPath = ContainerUtil.or(expectedTypes.asList(),
                                            expectedType -> GoTypeCheckingUtil.haveSamePresentation(type, expectedType.getType()));
    return GoInspectionProblemUtil.message(
      "go.inspection.problem.incompatible.types",
      GoTypeCheckingUtil.getPresentationText(e, needFullPath), getPresentationText(expectedTypes, needFullPath, isVariadic)
    );
  }

  @NotNull
  private static GoInspectionMessage expressionSwitchErrorMessage(@NotNull String switchExprText,
                                                                  @NotNull GoExpression caseExpr,
                                                                  @NotNull String expectedTypesText,
                                                                  boolean needFullPath) {
    // A `nil` case, or one with an unknown type, has no actual-type text, so the mismatched-types
    // details are left empty.
    String actualTypeText = GoExpressionUtil.isNil(caseExpr) ? "" : Optional.of(caseExpr)
      .map(e -> e.getGoType(null))
      .map((t) -> GoTypeCheckingUtil.getPresentationText(t, needFullPath))
      .orElse("");

    String details = !StringUtil.isEmpty(actualTypeText) && !StringUtil.isEmpty(expectedTypesText)
                     ? GoBundle.message("go.inspection.problem.mismatched.types", GoInspectionProblemUtil.code(actualTypeText),
                                        GoInspectionProblemUtil.code(expectedTypesText)) : "";
    // Two message variants exist: one that names the switch expression and one that omits it,
    // chosen by whether that text is empty.
    return StringUtil.isEmpty(switchExprText)
           ? GoInspectionProblemUtil.message("go.inspection.problem.incompatible.types.in.switch",
                                             GoInspectionProblemUtil.code(caseExpr), details)
           : GoInspectionProblemUtil.message("go.inspection.problem.incompatible.types.in.switch.on.expression",
                                             GoInspectionProblemUtil.code(caseExpr), GoInspectionProblemUtil.code(switchExprText),
                                             details);
  }

  private static void registerProblem(@NotNull GoProblemsHolder holder,
                                      @NotNull GoExpression expression,
                                      @NotNull GoInspectionMessage message,
                                      @NotNull List<GoTypeCheckResult> problems,
                                      boolean suggestConversion) {
    // Extra detail is derived from the full problem list, and fixes from the same list, with
    // conversions allowed only when suggestConversion is true.
    GoInspectionMessage fullMessage = GoTypeCheckingUtil.getMessageWithAdditionalInfo(message, problems);
    List<LocalQuickFix> fixes = GoTypeCheckingUtil.additionalFixes(expression, problems, suggestConversion);
    holder.registerProblem(expression, fullMessage, fixes.toArray(LocalQuickFix.EMPTY_ARRAY));
  }
}
