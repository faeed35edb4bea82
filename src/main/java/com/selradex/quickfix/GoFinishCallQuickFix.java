/*
 * Turns a bare expression into a call with no arguments, then moves the caret past the inserted
 * call.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoExpression;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFinishCallQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  @Nls
  @NotNull
  static String getQuickFixName() {
    return GoBundle.message("go.fix.finish.call.name");
  }

  public GoFinishCallQuickFix(@Nullable PsiElement element) {
    super(element);
  }

  @NotNull
  @Override
  public String getText() {
    return getQuickFixName();
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return getQuickFixName();
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable("is null when called from inspection") Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // The call is built from the element's text plus "()", so `f` becomes `f()` and `obj.Close`
    // becomes `obj.Close()`.
    GoExpression callExpression = GoElementFactory.createExpression(project, startElement.getText() + "()");
    // replace returns the element actually in the tree, and its range is used for the caret below.
    PsiElement inserted = startElement.replace(callExpression);
    if (editor != null) {
      // When invoked from an inspection run there is no editor, so the caret is left as it was.
      editor.getCaretModel().moveToOffset(inserted.getTextRange().getEndOffset());
    }
  }
}
