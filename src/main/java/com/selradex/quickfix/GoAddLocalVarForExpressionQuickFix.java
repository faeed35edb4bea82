/*
 * Offers an introduce-variable action for an expression. invoke selects the expression's text
 * range in the editor and passes the containing file to the introduce-variable handler, which then
 * works from that selection. The static invoke lets other code reuse the same path with its own
 * element and editor.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoExpression;
import com.selradex.refactor.introduce.GoIntroduceVariableHandler;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAddLocalVarForExpressionQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  @Nls
  @NotNull
  public static String getQuickFixName() {
    return GoBundle.message("go.fix.add.local.var.for.expression.name");
  }

  public GoAddLocalVarForExpressionQuickFix(@Nullable GoExpression element) {
    super(element);
  }

  @Override
  public @NotNull String getText() {
    return getQuickFixName();
  }

  @Override
  @NotNull
  public String getFamilyName() {
    return getQuickFixName();
  }


  @Override
  public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // The fix is disabled inside code fragments; any other file is accepted, whatever the elements
    // are.
    return !(file instanceof GoCodeFragment);
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // There is no selection to set without an editor, so a call with a null editor, or with a
    // start element that is not an expression, does nothing.
    if (startElement instanceof GoExpression && editor != null) {
      invoke(project, editor, startElement);
    }
  }

  public static void invoke(@NotNull Project project,
                            @NotNull Editor editor,
                            @NotNull PsiElement element) {
    GoIntroduceVariableHandler handler = new GoIntroduceVariableHandler(false);
    // The selection is set first because the handler is given no element, only the editor and the
    // file.
    editor.getSelectionModel().setSelection(element.getTextRange().getStartOffset(), element.getTextRange().getEndOffset());
    handler.invoke(project, editor, element.getContainingFile(), null);
  }
}
