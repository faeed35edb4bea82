// Stand-in for the host: an editor refactoring action (such as "IntroduceVariable", "ExtractMethod", "ChangeSignature") that runs the handler named by the file language's refactoring support.
package com.intellij.refactoring.actions;

import com.intellij.lang.LanguageExtension;
import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LanguageRefactoringAction extends EditorRefactoringAction {
  private static final LanguageExtension<RefactoringSupportProvider> SUPPORTS = new LanguageExtension<>("com.intellij.lang.refactoringSupport");
  private final Function<RefactoringSupportProvider, RefactoringActionHandler> myHandler;

  /** {@code handler}: the handler of this refactoring that a language's {@code lang.refactoringSupport} names; {@code text}: the action's. */
  public LanguageRefactoringAction(@NotNull String text, @NotNull Function<RefactoringSupportProvider, RefactoringActionHandler> handler) {
    super(text);
    myHandler = handler;
  }

  @Override
  protected @Nullable RefactoringActionHandler getHandler(@NotNull DataContext dataContext) {
    PsiFile file = dataContext.getData(CommonDataKeys.PSI_FILE);
    RefactoringSupportProvider support = file != null ? SUPPORTS.forLanguage(file.getLanguage()) : null;
    return support != null ? myHandler.apply(support) : null;
  }
}
