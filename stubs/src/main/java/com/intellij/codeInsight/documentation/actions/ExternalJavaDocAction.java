// Stand-in for the host: the action ("ExternalJavaDoc") that opens the external documentation of the symbol at the caret.
package com.intellij.codeInsight.documentation.actions;

import com.intellij.codeInsight.navigation.actions.GotoImplementationAction;
import com.intellij.ide.BrowserUtil;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ExternalJavaDocAction extends AnAction {
  private static final LanguageExtension<DocumentationProvider> PROVIDERS = new LanguageExtension<>("com.intellij.lang.documentationProvider");

  /** The URL that the element's language's documentation provider gives for the element at the caret, opened in the browser. */
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    PsiElement element = GotoImplementationAction.targetAt(e);
    if (editor == null || file == null || element == null) return;
    List<String> urls = ApplicationManager.getApplication().runReadAction((Computable<List<String>>)() -> {
      DocumentationProvider provider = PROVIDERS.forLanguage(element.getLanguage());
      return provider == null ? null : provider.getUrlFor(element, file.findElementAt(editor.getCaretModel().getOffset()));
    });
    if (urls != null && !urls.isEmpty()) BrowserUtil.browse(urls.get(0));
  }
}
