// Stand-in for the host: a postfix template given as live template text, where $expr$ is the expression.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TextExpression;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class StringBasedPostfixTemplate extends PostfixTemplateWithExpressionSelector {
  public StringBasedPostfixTemplate(@NotNull String name, @NotNull String example, @NotNull PostfixTemplateExpressionSelector selector,
                                    @Nullable PostfixTemplateProvider provider) {
    super(null, name, example, selector, provider);
  }

  public StringBasedPostfixTemplate(@NotNull String name, @NotNull String key, @NotNull String example,
                                    @NotNull PostfixTemplateExpressionSelector selector, @Nullable PostfixTemplateProvider provider) {
    super(null, name, key, example, selector, provider);
  }

  /** The live template text for the expression; $expr$ stands for the expression's text. Null to do nothing. */
  public abstract @Nullable String getTemplateString(@NotNull PsiElement element);

  /** The element the template replaces. */
  protected PsiElement getElementToRemove(PsiElement expr) {
    return expr;
  }

  /** Adds more variables to the template. */
  public void setVariables(@NotNull Template template, @NotNull PsiElement element) {
  }

  public boolean shouldReformat() {
    return true;
  }

  @Override
  public final void expandForChooseExpression(@NotNull PsiElement expr, @NotNull Editor editor) {
    String templateString = getTemplateString(expr);
    // A null string leaves the document untouched and shows nothing in this stub; the real
    // template deletes the element first and then shows an error hint.
    if (templateString == null) return;
    TemplateImpl template = new TemplateImpl("fakeKey", templateString, "");
    template.setToReformat(shouldReformat());
    template.addVariable("expr", new TextExpression(expr.getText()), false);
    setVariables(template, expr);
    PsiElement toRemove = getElementToRemove(expr);
    TextRange range = toRemove.getTextRange();
    Document document = editor.getDocument();
    document.deleteString(range.getStartOffset(), range.getEndOffset());
    PsiDocumentManager.getInstance(expr.getProject()).commitDocument(document);
    editor.getCaretModel().moveToOffset(range.getStartOffset());
    TemplateManager.getInstance(expr.getProject()).startTemplate(editor, template);
  }
}
