// Stand-in for the host: finds the expressions before the caret that a postfix template may apply to.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PostfixTemplateExpressionSelector {
  boolean hasExpression(@NotNull PsiElement context, @NotNull Document copyDocument, int newOffset);

  @NotNull List<PsiElement> getExpressions(@NotNull PsiElement context, @NotNull Document document, int offset);

  /** Picks one of the expressions and hands it to the callback. */
  void expandTemplate(@NotNull PsiElement context, @NotNull Editor editor, @NotNull Consumer<? super PsiElement> callback);
}
