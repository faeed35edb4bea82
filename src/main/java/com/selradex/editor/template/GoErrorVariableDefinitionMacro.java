/*
 * Expands to the left-hand side of a Go assignment that receives a call's results, with a blank
 * identifier in every slot except the error slot. The macro's argument text is parsed as a Go
 * expression in the caret's context, and its result types are listed. The position of the first
 * error type among them picks which slot gets the name "err". The two static helpers are public so
 * other code can reuse the type lookup and the text building separately.
 */
package com.selradex.editor.template;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoTypeUtil;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.codeInsight.template.macro.MacroBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IntPair;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoErrorVariableDefinitionMacro extends MacroBase {
  public GoErrorVariableDefinitionMacro() {
    super("errorVariableDefinition", "errorVariableDefinition(expressionWithErrorResult)");
  }

  @Nullable
  @Override
  protected Result calculateResult(Expression @NotNull [] params, ExpressionContext context, boolean quick) {
    Expression param = ArrayUtil.getFirstElement(params);
    Result paramResult = param != null ? param.calculateResult(context) : null;
    String paramText = paramResult != null ? paramResult.toString() : null;

    // Without an argument value there is nothing to parse, so the macro gives no result.
    if (paramText == null)
      return null;

    PsiElement contextElement = context.getPsiElementAtStartOffset();
    if (contextElement == null)
      return null;

    // The argument is wrapped in a throwaway variable declaration so that it parses as an
    // expression, and the context element lets its names resolve against the code around the
    // caret.
    GoExpression expression = GoElementFactory.createElement(
      contextElement.getProject(), String.format("package fake; var _ = %s", paramText), GoExpression.class, contextElement);

    IntPair pair = getResultsCountAndErrorIndex(expression);

    return pair != null ? new TextResult(getBlankAndErrorVariableDefinitions(pair.first, pair.second, "err")) : null;
  }

  @Nullable
  public static IntPair getResultsCountAndErrorIndex(@Nullable GoExpression expression) {
    if (expression == null)
      return null;

    // A call with several results yields a type list, which is split into one entry per result.
    List<GoType> returnTypes = GoTypeUtil.getListOfTypesFromTypeList(expression.getGoType(null));

    // Only the first error-typed result counts, and a null result means that no result is an
    // error.
    int errorResultIndex = ContainerUtil.indexOf(
      returnTypes, t -> GoTypeUtil.isError(t, expression));
    if (errorResultIndex < 0)
      return null;

    return new IntPair(returnTypes.size(), errorResultIndex );
  }

  @NotNull
  public static String getBlankAndErrorVariableDefinitions(int variablesCount, int errorVariableIndex, @NotNull String errorVariableName) {
    // Precondition: the error index must fall inside the variable count.
    assert variablesCount >  errorVariableIndex;

    // Example: a count of 3 and an index of 1 give ["_", "err", "_"], which is joined as "_, err,
    // _".
    List<String> defs = new ArrayList<>(Collections.nCopies(variablesCount, "_"));
    defs.set(errorVariableIndex, errorVariableName);

    String s = StringUtil.join(defs, ", ");

    return s;
  }
}
