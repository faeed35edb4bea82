// Stand-in for the host: an editor action (such as "GotoSuperMethod", "ImplementMethods") that runs the handler the file's language registers.
package com.intellij.codeInsight.actions;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class LanguageHandlerAction extends CodeInsightAction {
  private final LanguageExtension<LanguageCodeInsightActionHandler> myHandlers;

  /** {@code epName}: the extension point under which languages register their handlers of this action. */
  public LanguageHandlerAction(@NotNull String epName) {
    myHandlers = new LanguageExtension<>(epName);
  }

  @Override
  protected @NotNull CodeInsightActionHandler getHandler() {
    return (project, editor, file) -> {
      LanguageCodeInsightActionHandler handler = myHandlers.forLanguage(file.getLanguage());
      if (handler != null) handler.invoke(project, editor, file);
    };
  }

  @Override
  protected boolean isValidForFile(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    LanguageCodeInsightActionHandler handler = myHandlers.forLanguage(file.getLanguage());
    return handler != null && handler.isValidFor(editor, file);
  }
}
