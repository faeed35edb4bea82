/*
 * Offers a Go "fill paragraph" intention, with its name and its family name both taken from the
 * same bundle key. The intention is available only when the base class accepts the element and
 * GoFillParagraphHandler also accepts it. Invoking it passes the element and editor straight to
 * that handler, and it is never offered inside code fragments.
 */
package com.selradex.intentions;

import com.selradex.editor.GoFillParagraphHandler;
import com.selradex.i18n.GoBundle;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

public class GoFillParagraphIntention extends GoBaseIntentionAction {
  @Override
  @NotNull
  @IntentionFamilyName
  public String getFamilyName() {
    String message = GoBundle.message("action.go.fill.paragraph");
    return message;
  }

  @Override
  @IntentionName
  @NotNull
  public String getText() {
    String message = GoBundle.message("action.go.fill.paragraph");
    return message;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // The base check runs first, so the handler check is reached only for elements the base class
    // already accepts.
    return super.isAvailable(project, editor, element) && GoFillParagraphHandler.isAvailable(element);
  }

  @Override
  protected boolean isAvailableInCodeFragment() {
    // Returning false hides the intention in code fragments even where the handler would accept
    // the element.
    return false;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    GoFillParagraphHandler.perform(element, editor);
  }
}
