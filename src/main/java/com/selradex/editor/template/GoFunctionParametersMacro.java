/*
 * Produces the parameter names of the function-like element that encloses the template position,
 * as a list result. calculateResult climbs to the nearest signature owner and follows its
 * signature to the parameter list, and any missing link yields null. The shared static getResult
 * turns a parameter list into the names, and the result-parameter macro reuses it.
 */
package com.selradex.editor.template;

import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.ListResult;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.codeInsight.template.macro.MacroBase;
import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFunctionParametersMacro extends MacroBase {
  public GoFunctionParametersMacro() {
    super("goFunctionParameters", "goFunctionParameters()");
  }

  @Nullable
  @Override
  protected Result calculateResult(Expression @NotNull [] params, ExpressionContext context, boolean quick) {
    PsiElement element = context.getPsiElementAtStartOffset();
    // The strict parent lookup finds the nearest enclosing owner, so inside a function literal it
    // is the literal's own parameters that count.
    GoSignatureOwner method = PsiTreeUtil.getParentOfType(element, GoSignatureOwner.class);
    GoSignature signature = ObjectUtils.doIfNotNull(method, signatureOwner -> signatureOwner.getSignature());
    GoParameters parameters = ObjectUtils.doIfNotNull(signature, signature1 -> signature1.getParameters());
    return getResult(parameters);
  }

  @Nullable
  static ListResult getResult(@Nullable GoParameters parameters) {
    List<GoParamDefinition> definitions = ObjectUtils.doIfNotNull(parameters, parameters1 -> parameters1.getDefinitionList());
    // A null or empty definition list gives null rather than an empty list result.
    if (definitions != null && definitions.size() > 0) {
      // Nameless definitions are dropped. If every name is null, the result is an empty
      // ListResult, not null. Example: `func f(a, b int)` gives [a, b].
      List<Result> result = StreamEx.of(definitions)
        .map(NavigationItem::getName)
        .nonNull()
        .map(TextResult::new)
        .select(Result.class)
        .toList();
      return new ListResult(result);
    }
    return null;
  }
}
