// Stand-in for the host: a postfix template made of a live template, where $EXPR$ is the expression.
package com.intellij.codeInsight.template.postfix.templates.editable;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TextExpression;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class EditablePostfixTemplate extends PostfixTemplate {
  public static final String EXPR = "EXPR";

  private final TemplateImpl myLiveTemplate;

  protected EditablePostfixTemplate(@NotNull String templateId, @NotNull String templateName, @NotNull TemplateImpl liveTemplate,
                                    @NotNull String example, @NotNull PostfixTemplateProvider provider) {
    super(templateId, templateName, example, provider);
    myLiveTemplate = liveTemplate;
  }

  public @NotNull TemplateImpl getLiveTemplate() {
    return myLiveTemplate;
  }

  /** The expressions before the offset the template may apply to. */
  protected abstract List<PsiElement> getExpressions(@NotNull PsiElement context, @NotNull Document document, int offset);

  /** The element the template replaces for the chosen expression. */
  protected @NotNull PsiElement getElementToRemove(@NotNull PsiElement element) {
    return element;
  }

  /** Adds more variables to the template; the expression variable is there already. */
  protected void addTemplateVariables(@NotNull PsiElement element, @NotNull Template template) {
  }

  @Override
  public boolean isApplicable(@NotNull PsiElement context, @NotNull Document copyDocument, int newOffset) {
    return !getExpressions(context, copyDocument, newOffset).isEmpty();
  }

  /** Applies to the first expression found: choosing among several needs a popup, which needs a screen. */
  @Override
  public void expand(@NotNull PsiElement context, @NotNull Editor editor) {
    List<PsiElement> expressions = getExpressions(context, editor.getDocument(), editor.getCaretModel().getOffset());
    if (!expressions.isEmpty()) expandForChooseExpression(expressions.get(0), editor);
  }

  protected void expandForChooseExpression(@NotNull PsiElement expression, @NotNull Editor editor) {
    PsiElement element = getElementToRemove(expression);
    TemplateImpl template = myLiveTemplate.copy();
    template.addVariable(EXPR, new TextExpression(expression.getText()), false);
    addTemplateVariables(element, template);
    TextRange range = element.getTextRange();
    Document document = editor.getDocument();
    document.deleteString(range.getStartOffset(), range.getEndOffset());
    PsiDocumentManager.getInstance(element.getProject()).commitDocument(document);
    editor.getCaretModel().moveToOffset(range.getStartOffset());
    TemplateManager.getInstance(element.getProject()).startTemplate(editor, template);
  }
}
