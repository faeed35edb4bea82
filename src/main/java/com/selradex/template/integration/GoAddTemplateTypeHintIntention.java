/*
 * Offers an intention in Go template files that inserts a dot type hint comment where none exists
 * yet. Both availability and invocation first climb from the caret element to the ancestor that
 * sits directly inside a statement list. Availability also requires that this statement list has
 * no dot type hint. Invocation moves the caret to that ancestor's start and expands the registered
 * live template there.
 */
package com.selradex.template.integration;

import com.selradex.i18n.GoBundle;
import com.selradex.template.psi.GoTemplateFile;
import com.selradex.template.psi.GoTemplateStatementList;
import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.TemplateSettings;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAddTemplateTypeHintIntention extends BaseElementAtCaretIntentionAction {

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // Files of other languages never offer the intention, even if they contain template fragments.
    if (!(element.getContainingFile() instanceof GoTemplateFile)) return false;
    // Without an enclosing statement list there is nowhere to put the hint, so the intention is
    // hidden.
    PsiElement statementListChild = findStatementListChild(element);
    return statementListChild != null && GoTemplateUtil.getDotTypeHint(statementListChild.getParent()) == null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    PsiElement parent = findStatementListChild(element);
    if (parent == null) return;

    // The caret must move before the template starts, because the template manager expands at the
    // caret offset; the hint thus lands just before the statement.
    editor.getCaretModel().moveToOffset(parent.getTextRange().getStartOffset());
    Template template = TemplateSettings.getInstance().getTemplateById("go_lang_template_type_hint_comment");
    TemplateManager.getInstance(project).startTemplate(editor, template);
  }

  /**
   * Walks upward starting at the element's parent, so the element itself is never returned. For an
   * element inside an action that sits in a statement list, the action is returned. Returns null
   * when the walk reaches the root without finding a statement list.
   */
  @Nullable
  private static PsiElement findStatementListChild(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    while (parent != null) {
      PsiElement statementList = parent.getParent();
      if (statementList instanceof GoTemplateStatementList) return parent;
      parent = statementList;
    }
    return null;
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getText() {
    return getFamilyName();
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getFamilyName() {
    return GoBundle.message("go.template.intention.add.type.hint.name");
  }
}
