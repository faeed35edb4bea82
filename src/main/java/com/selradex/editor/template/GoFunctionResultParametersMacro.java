/*
 * Produces the names of the named results of the enclosing function-like element, as a list
 * result. The macro walks from the nearest signature owner through its signature and result to
 * their parameter list. It then hands that list to the same name-building step that the parameter
 * macro uses, so empty and nameless cases behave the same way.
 */
package com.selradex.editor.template;

import com.selradex.psi.GoParameters;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.macro.MacroBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFunctionResultParametersMacro extends MacroBase {
  public GoFunctionResultParametersMacro() {
    super("goFunctionResultParameters", "goFunctionResultParameters()");
  }

  @Nullable
  @Override
  protected Result calculateResult(Expression @NotNull [] params, ExpressionContext context, boolean quick) {
    PsiElement element = context.getPsiElementAtStartOffset();
    GoSignatureOwner method = PsiTreeUtil.getParentOfType(element, GoSignatureOwner.class);
    GoSignature signature = ObjectUtils.doIfNotNull(method, signatureOwner -> signatureOwner.getSignature());
    GoResult result = ObjectUtils.doIfNotNull(signature, signature1 -> signature1.getResult());
    // Any missing link in the chain, such as a signature without a result part, carries null
    // through, which gives no result.
    GoParameters parameters = ObjectUtils.doIfNotNull(result, result1 -> result1.getParameters());
    return GoFunctionParametersMacro.getResult(parameters);
  }
}
