// Stand-in for the host: builds and negates expressions of a language for postfix templates.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public abstract class PostfixTemplatePsiInfo {
  /** An expression of prefix, the context's text and suffix, made where the context is. */
  public abstract @NotNull PsiElement createExpression(@NotNull PsiElement context, @NotNull String prefix, @NotNull String suffix);

  public abstract @NotNull PsiElement getNegatedExpression(@NotNull PsiElement element);
}
