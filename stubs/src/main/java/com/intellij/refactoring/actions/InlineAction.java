// Stand-in for the host: InlineAction ("Inline"), the registered inlineActionHandler of the language that is enabled on the element at the caret.
package com.intellij.refactoring.actions;

import com.intellij.lang.refactoring.InlineActionHandler;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The first registered handler that is enabled for the element's language and on the element does
 * the inlining; IntelliJ asks each handler whether it can inline in the editor, and otherwise
 * falls back to the language's inline handlers, which this stub never does.
 */
public class InlineAction extends ElementRefactoringAction {
  private static final ExtensionPointName<InlineActionHandler> HANDLERS = ExtensionPointName.create("com.intellij.inlineActionHandler");

  public InlineAction() {
    super("Inline...");
  }

  @Override
  protected @Nullable RefactoringActionHandler getHandler(@NotNull PsiElement element, @NotNull DataContext context) {
    for (InlineActionHandler handler : HANDLERS.getExtensionList()) {
      if (handler.isEnabledForLanguage(element.getLanguage()) && handler.isEnabledOnElement(element)) {
        return inEditor((project, editor) -> handler.inlineElement(project, editor, element));
      }
    }
    return null;
  }
}
