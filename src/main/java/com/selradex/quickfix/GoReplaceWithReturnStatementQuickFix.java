/*
 * Offers one action, usable as a quick fix and as an intention, that puts a return statement built
 * by the element factory in place of the statement it was created for.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoStatement;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Replaces a break or continue statement that has no loop (or switch, select) to leave with a
 * return statement.
 */
public class GoReplaceWithReturnStatementQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public GoReplaceWithReturnStatementQuickFix(@NotNull GoStatement statement) {
    super(statement);
  }

  /**
   * The intention text is the family name, so the action reads the same in both places it is
   * shown.
   */
  @NotNull
  @Override
  public String getText() {
    return getFamilyName();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.replace.with.return.name");
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // startElement is the statement held by the base class; if it is no longer a statement,
    // nothing changes.
    if (!(startElement instanceof GoStatement)) return;
    startElement.replace(GoElementFactory.createReturnStatement(project, ""));
  }
}
