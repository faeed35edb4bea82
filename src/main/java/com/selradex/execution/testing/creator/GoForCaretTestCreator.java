/*
 * Generates a test for the one function or method that encloses the caret, and is offered only
 * when the editor has no selection. The caret declaration is looked up separately for the function
 * list and for the extra parameters, which name it after an -only flag. Inside a test file, or
 * when no accepted declaration encloses the caret, the list is empty.
 */
package com.selradex.execution.testing.creator;

import com.selradex.execution.testing.GoTestFinder;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testIntegration.TestCreator;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoForCaretTestCreator extends GoGeneratingTestCreator implements TestCreator, ItemPresentation {
  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    // GoForSelectionTestCreator requires a selection, so at most one of the two is offered for the
    // same editor state.
    return super.isAvailable(project, editor, file) && !editor.getSelectionModel().hasSelection();
  }

  @Override
  protected String @NotNull [] getExtraParameters(@NotNull Editor editor, @NotNull PsiFile file) {
    GoFunctionOrMethodDeclaration function = functionAtCaret(editor, file);
    String functionName = function != null ? function.getName() : null;
    // notNullize turns a missing function into an empty string, so the array always has exactly
    // two elements: the flag and the name.
    return new String[]{"-only", StringUtil.notNullize(functionName)};
  }

  @Override
  protected List<GoFunctionOrMethodDeclaration> getFunctions(@NotNull Editor editor, @NotNull GoFile file) {
    // A null result gives an empty list, and a found declaration gives a one-element list.
    return ContainerUtil.createMaybeSingletonList(functionAtCaret(editor, file));
  }

  @Nullable
  private static GoFunctionOrMethodDeclaration functionAtCaret(@NotNull Editor editor, @NotNull PsiFile file) {
    if (GoTestFinder.isTestFile(file)) return null;

    // The non-strict search counts the leaf itself, so any leaf inside a declaration resolves to
    // that declaration; a null leaf gives null.
    PsiElement at = file.findElementAt(editor.getCaretModel().getOffset());
    GoFunctionOrMethodDeclaration function = PsiTreeUtil.getNonStrictParentOfType(at, GoFunctionOrMethodDeclaration.class);
    // canGenerateTest is also passed null here when no declaration encloses the caret.
    return canGenerateTest(function) ? function : null;
  }

  @Nullable
  @Override
  public String getPresentableText() {
    return GoBundle.message("go.test.creator.test.for.function.name");
  }
}
