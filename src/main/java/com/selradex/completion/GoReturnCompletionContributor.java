/*
 * Offers Go `return` completions in two places: at the start of a statement it suggests `return`
 * followed by the zero value of each result of the enclosing function, and inside a return
 * statement it suggests the zero value for the slot being typed. When the last result type is an
 * error, both providers ask getErrorVariants for error variable names. These come from an
 * enclosing `if x != nil` block or, failing that, the function. addReturnErrorElements then builds
 * one lookup per name that ends in that variable. getZeroValue is shared by both paths to turn a
 * result type into source text.
 */
package com.selradex.completion;

import com.selradex.GoTypes;
import com.selradex.editor.template.GoErrorVariableMacro;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.util.GoZeroValue;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoReturnCompletionContributor extends CompletionContributor {
  /**
   * Offers the bare "return" keyword at weight 35. It is used alone when there is no enclosing
   * function result type, and alongside the full template when zero values exist.
   */
  private static final GoKeywordCompletionProvider KEYWORD_COMPLETION_PROVIDER = new GoKeywordCompletionProvider(35, "return");

  public GoReturnCompletionContributor() {
    // Fires on an identifier inside a block, that is, where a new statement can begin.
    extend(CompletionType.BASIC,
           GoKeywordCompletionContributor.insideBlockPattern(GoTypes.IDENTIFIER),
           new ReturnCompletionProvider());
    // Matches an identifier whose reference expression sits directly in a return statement, so it
    // is one of the returned expressions.
    PsiElementPattern.Capture<PsiElement> zero = PlatformPatterns.psiElement().withParent(GoReferenceExpression.class)
      .withSuperParent(2, GoReturnStatement.class);
    extend(CompletionType.BASIC, zero, new GoReturnZeroValueCompletionProvider());
  }

  private static void addReturnErrorElements(@NotNull CompletionResultSet result,
                                             @NotNull String lookupElementPrefix,
                                             @NotNull List<String> allReturnValues,
                                             @NotNull List<String> errorExpressions, 
                                             boolean isInErrorCheckingBlock) {
    // Weight 40 ranks these above the plain zero-value "return ..." at 35, and inside an
    // error-check block they rise to 45.
    int priority = 40 + (isInErrorCheckingBlock ? 5 : 0);
    // The last value is the error slot and is replaced by each error name. For example, values
    // ["0", "nil"] with prefix "return " and errors ["err"] give "return 0, err". A single value
    // ["nil"] leaves valuesExceptLast empty, so no comma is added and the result is "return err".
    List<String> valuesExceptLast = CollectionsKt.dropLast(allReturnValues, 1);
    String commonPrefix = lookupElementPrefix + StringUtil.join(valuesExceptLast, ", ");
    if (!valuesExceptLast.isEmpty()) {
      commonPrefix += ", ";
    }
    for (String expression : errorExpressions) {
      @NonNls String lookupElement = commonPrefix + expression;
      result.addElement(PrioritizedLookupElement.withPriority(LookupElementBuilder.create(lookupElement), priority));
    }
  }

  @NotNull
  public static List<String> getReturnValues(@NotNull List<GoType> returnTypes) {
    List<String> result = new SmartList<>();
    for (GoType t : returnTypes) {
      // Types for which getZeroValue yields null are skipped, so the result can be shorter than
      // returnTypes.
      ContainerUtil.addIfNotNull(result, getZeroValue(t));
    }
    return result;
  }

  @Nullable
  private static String getZeroValue(@NotNull GoType type) {
    GoZeroValue zeroValue = GoZeroValue.of(type);
    // Composite types are spelled from the underlying type. A struct keeps the written type name,
    // so Point becomes "Point{}". An array is rebuilt from its length and element type, for
    // example "[3]int{}". Any other empty-literal type falls back to "nil".
    if (zeroValue == GoZeroValue.EMPTY_LITERAL) {
      GoType underlyingType = type.getContextlessUnderlyingType();
      if (underlyingType instanceof GoStructType) {
        return type.getText() + "{}";
      }
      else if (GoTypeUtil.isArray(underlyingType, null)) {
        GoType elementType = ((GoArrayOrSliceType)underlyingType).getType();
        return String.format("[%d]%s{}", ((GoArrayOrSliceType)underlyingType).getLength(), elementType.getText());
      }
      return "nil";
    }
    return zeroValue.getText();
  }

  /**
   * @return list of error variable names and boolean value indicating if {@code statement} is inside
   * an {@code if err != nil} block checking one of them
   */
  @NotNull
  private static Pair<List<String>, Boolean> getErrorVariants(@NotNull GoSignatureOwner function,
                                                              @Nullable GoStatement statement,
                                                              @NotNull GoType type) {
    List<String> errors = new ArrayList<>();
    // Only the statement's own block and that block's direct if parent are inspected. A return
    // nested deeper inside the if body is therefore not treated as being inside the error check.
    GoBlock block = statement != null ? ObjectUtils.tryCast(statement.getParent(), GoBlock.class) : null;
    GoIfStatement ifStatement = block != null ? ObjectUtils.tryCast(block.getParent(), GoIfStatement.class) : null;
    if (ifStatement != null && ifStatement.getCondition() instanceof GoBinaryExpr) {
      GoBinaryExpr condition = (GoBinaryExpr)ifStatement.getCondition();
      // Matches conditions of the form `name != nil`, where name is an unqualified reference of
      // error type. The checked name is listed first, followed by the error variables found in
      // scope within the if block.
      if (GoExpressionUtil.getOperatorType(condition) == GoTypes.NOT_EQ && GoExpressionUtil.isNil(condition.getRight())) {
        GoReferenceExpression left = ObjectUtils.tryCast(condition.getLeft(), GoReferenceExpression.class);
        if (left != null && left.getQualifier() == null && GoTypeUtil.isError(left.getGoType(ResolveState.initial()), statement)) {
          errors.add(left.getText());
          errors.addAll(getErrorVarNamesInScope(statement, type, block));
          return Pair.create(errors, true);
        }
      }
    }

    if (statement != null) {
      // Outside an error check, a name is offered only when exactly one error variable is found in
      // the function. getOnlyItem yields null for zero or several, so nothing is added in those
      // cases.
      String uniqueErrorInFunction = ContainerUtil.getOnlyItem(getErrorVarNamesInScope(statement, type, function));
      ContainerUtil.addIfNotNull(errors, uniqueErrorInFunction);
    }
    return Pair.create(errors, false);
  }

  @NotNull
  private static List<String> getErrorVarNamesInScope(@NotNull PsiElement at, @NotNull GoType type, @NotNull PsiElement scope) {
    List<String> result = new ArrayList<>();
    for (GoNamedElement name : GoErrorVariableMacro.getErrorsInScope(at, scope, type)) {
      // Elements without a name are dropped.
      ContainerUtil.addIfNotNull(result, name.getName());
    }
    return result;
  }

  private static class ReturnCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      GoSignatureOwner function = PsiTreeUtil.getParentOfType(parameters.getPosition(), GoSignatureOwner.class);
      GoType fnType = function != null ? function.getResultType() : null;
      // With no enclosing signature owner, or one without results, only the bare keyword is
      // offered.
      if (fnType == null) {
        KEYWORD_COMPLETION_PROVIDER.addCompletions(parameters, context, result);
        return;
      }

      List<GoType> types = GoTypeUtil.getListOfTypesFromTypeList(fnType);
      List<String> values = getReturnValues(types);
      if (!values.isEmpty()) {
        KEYWORD_COMPLETION_PROVIDER.addCompletions(parameters, context, result);
      }

      GoReferenceExpression reference = PsiTreeUtil.getParentOfType(parameters.getPosition(), GoReferenceExpression.class);
      // Error forms need the caret inside a reference expression and at least one zero value to
      // replace.
      if (reference != null && !values.isEmpty()) {
        GoType lastType = ContainerUtil.getLastItem(types);
        if (GoTypeUtil.isError(lastType, parameters.getPosition())) {
          GoStatement statement = PsiTreeUtil.getParentOfType(reference, GoStatement.class);
          Pair<List<String>, Boolean> errorVariants = getErrorVariants(function, statement, lastType);
          addReturnErrorElements(result, "return ", values, errorVariants.first, errorVariants.second);
          // Inside an error-check block that yielded names, the plain zero-value return is
          // suppressed so the error-returning forms lead.
          if (!errorVariants.first.isEmpty() && errorVariants.second) return;
        }
      }
      // For example, results (int, error) give "return 0, nil", while an empty value list gives
      // just "return" with no trailing space.
      String text = "return" + (values.isEmpty() ? "" : " ") + String.join(", ", values);
      LookupElementBuilder builder = LookupElementBuilder.create(text);
      result.addElement(PrioritizedLookupElement.withPriority(builder, 35.0));
    }
  }

  private static class GoReturnZeroValueCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      GoReferenceExpression reference = PsiTreeUtil.getParentOfType(parameters.getPosition(), GoReferenceExpression.class);
      if (reference != null && reference.getQualifier() == null) {
        GoReturnStatement returnStatement = ObjectUtils.tryCast(reference.getParent(), GoReturnStatement.class);
        GoSignatureOwner function = PsiTreeUtil.getParentOfType(returnStatement, GoSignatureOwner.class);
        GoType fnType = function != null ? function.getResultType() : null;
        if (fnType != null) {
          List<GoType> types = GoTypeUtil.getListOfTypesFromTypeList(fnType);
          List<GoExpression> returnExpressions = returnStatement.getExpressionList();
          // The caret expression's position among the returned expressions selects the result type
          // at the same position. An index outside the result list offers nothing here.
          int index = returnExpressions.indexOf(reference);
          if (0 <= index && index < types.size()) {
            GoType type = types.get(index);
            String zeroValue = getZeroValue(type);
            // nil, true and false are never offered by this provider. Only other zero values, such
            // as a struct literal, are added.
            if (zeroValue != null && !"nil".equals(zeroValue) && !"false".equals(zeroValue) &&
                !"true".equals(zeroValue)) {
              LookupElementBuilder builder = LookupElementBuilder.create(zeroValue);
              result.addElement(PrioritizedLookupElement.withPriority(builder, 40));
            }
          }
          // The completion copy contains the caret identifier as an expression, so emptiness is
          // checked on the original return statement. Whole-list suggestions therefore appear only
          // when nothing has yet been typed after `return`.
          GoReturnStatement originalReturnStatement = CompletionUtil.getOriginalOrSelf(returnStatement);
          if (index == 0 && types.size() > 1 && originalReturnStatement.getExpressionList().isEmpty()) {
            GoType lastType = ContainerUtil.getLastItem(types);
            if (GoTypeUtil.isError(lastType, parameters.getPosition())) {
              GoStatement statement = PsiTreeUtil.getParentOfType(reference, GoStatement.class);
              Pair<List<String>, Boolean> errorVariants = getErrorVariants(function, statement, lastType);
              List<String> errors = errorVariants.first;
              if (!errors.isEmpty()) {
                // The prefix is empty because `return` is already written, so the lookups read,
                // for example, "0, err".
                addReturnErrorElements(result, "", getReturnValues(types), errors, errorVariants.second);
              }
            }
          }
        }
      }
    }
  }
}
