/*
 * Fills a template variable with the values for a return statement in the nearest enclosing
 * function. The macro finds the function declaration, method or function literal around the
 * template's start and splits its result type into a list of types. Each result type becomes its
 * zero value text, except that error types take the text of the first parameter when that text is
 * not empty. The values are joined with commas.
 */
package com.selradex.editor.template;

import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.util.GoZeroValue;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The values a {@code return} of the enclosing function needs when it gives up on an error: the
 * zero value of each result, with the error result taking the first parameter (the error at hand),
 * e.g. {@code 0, "", err}.
 */
public class GoDefaultReturnValuesMacro extends Macro {
  @NotNull
  @Override
  public String getName() {
    return "goDefaultReturnValues";
  }

  @Nullable
  @Override
  public Result calculateResult(Expression @NotNull [] params, ExpressionContext context) {
    PsiElement element = context.getPsiElementAtStartOffset();
    // The nearest enclosing element of either class wins, so inside a closure the closure's
    // results are used, not those of the outer function.
    PsiElement function = PsiTreeUtil.getParentOfType(element, GoFunctionOrMethodDeclaration.class, GoFunctionLit.class);
    // Outside any function there is no result.
    if (!(function instanceof GoSignatureOwner)) return null;
    GoType resultType = ((GoSignatureOwner)function).getResultType();
    // A function with no results gets empty text, leaving a bare {@code return}.
    if (resultType == null) return new TextResult("");
    Result errorResult = params.length > 0 ? params[0].calculateResult(context) : null;
    String errorText = errorResult != null ? errorResult.toString() : null;
    List<String> values = new ArrayList<>();
    // Results are handled in declared order; for {@code (int, string, error)} with the parameter
    // {@code err}, this yields {@code 0, "", err}.
    for (GoType type : GoTypeUtil.getListOfTypesFromTypeList(resultType)) {
      // When the parameter is missing or empty, error results also fall through to their zero
      // value.
      if (StringUtil.isNotEmpty(errorText) && GoTypeUtil.isError(type, element)) {
        values.add(errorText);
      }
      else {
        values.add(GoZeroValue.getText(type, "nil"));
      }
    }
    return new TextResult(StringUtil.join(values, ", "));
  }

  @Override
  public boolean isAcceptableInContext(TemplateContextType context) {
    // The macro is offered only in Go live template contexts.
    return context instanceof GoLiveTemplateContextType;
  }
}
