// Stand-in for the host: the action ("GotoImplementation") that goes to the implementations of the symbol at the caret.
// A single implementation is gone to, several are listed in the chooser popup (PsiElementListNavigator), where none is chosen without a screen.
package com.intellij.codeInsight.navigation.actions;

import com.intellij.codeInsight.daemon.impl.PsiElementListNavigator;
import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GotoImplementationAction extends AnAction {
  private static final ExtensionPointName<QueryExecutorBase<PsiElement, DefinitionsScopedSearch.SearchParameters>> SEARCHES =
    ExtensionPointName.create("com.intellij.definitionsScopedSearch");

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiElement target = targetAt(e);
    if (editor == null || target == null) return;
    Set<PsiElement> implementations = new LinkedHashSet<>();
    for (QueryExecutorBase<PsiElement, DefinitionsScopedSearch.SearchParameters> search : SEARCHES.getExtensionList()) {
      search.execute(new DefinitionsScopedSearch.SearchParameters(target), implementations::add);
    }
    NavigatablePsiElement[] targets = implementations.stream().filter(NavigatablePsiElement.class::isInstance)
      .toArray(NavigatablePsiElement[]::new);
    String name = target instanceof PsiNamedElement named ? named.getName() : null;
    PsiElementListNavigator.openTargets(editor, targets, "Choose Implementation of " + name, null, new DefaultPsiElementCellRenderer(), null);
  }

  /** What a reference at the caret of the event's editor resolves to, else the named element whose text holds the caret. */
  public static @Nullable PsiElement targetAt(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (project == null || editor == null) return null;
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    int offset = editor.getCaretModel().getOffset();
    return file == null ? null : ApplicationManager.getApplication().runReadAction((Computable<PsiElement>)() -> targetAt(file, offset));
  }

  /** What a reference at the offset resolves to, else the named element whose text holds the offset. */
  public static @Nullable PsiElement targetAt(@NotNull PsiFile file, int offset) {
    PsiReference reference = file.findReferenceAt(offset);
    PsiElement resolved = reference == null ? null : reference.resolve();
    return resolved != null ? resolved : PsiTreeUtil.getParentOfType(file.findElementAt(offset), PsiNamedElement.class);
  }
}
