/*
 * Generates tests for the top-level functions and methods covered by the editor selection, and is
 * offered only while a selection exists. getFunctions starts at the top-level element that holds
 * the selection start. It walks the following siblings until one starts at or after the selection
 * end, keeping the ones canGenerateTest accepts. getExtraParameters joins their names with | after
 * an -only flag.
 */
package com.selradex.execution.testing.creator;

import com.selradex.execution.testing.GoTestFinder;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.testIntegration.TestCreator;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoForSelectionTestCreator extends GoGeneratingTestCreator implements TestCreator, ItemPresentation {
  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    return super.isAvailable(project, editor, file) && editor.getSelectionModel().hasSelection();
  }

  @Override
  protected String @NotNull [] getExtraParameters(@NotNull Editor editor, @NotNull PsiFile file) {
    // The list is recomputed from the current selection. For example, a selection spanning Foo and
    // Bar gives -only Foo|Bar, and an empty list gives an empty string.
    List<GoFunctionOrMethodDeclaration> functions = getFunctions(editor, (GoFile)file);
    return new String[]{"-only", StringUtil.join(functions, f -> f.getName(), "|")};
  }

  @Override
  protected List<GoFunctionOrMethodDeclaration> getFunctions(@NotNull Editor editor, @NotNull GoFile file) {
    // Inside a test file the selection is ignored and nothing is collected.
    if (GoTestFinder.isTestFile(file)) return Collections.emptyList();

    SelectionModel selection = editor.getSelectionModel();
    int start = selection.getSelectionStart();
    int end = selection.getSelectionEnd();

    // climb to the top-level declaration containing the selection start
    PsiElement at = file.findElementAt(start);
    // Stops at the direct child of the file. If there is no leaf at the start offset, at is null
    // and the result is empty.
    while (at != null && !(at.getParent() instanceof GoFile)) {
      at = at.getParent();
    }
    // collect top-level functions starting before the selection end
    List<GoFunctionOrMethodDeclaration> functions = new SmartList<>();
    // A declaration starting exactly at the selection end is excluded, while one that starts
    // before it is kept even if the selection ends partway into it.
    while (at != null && at.getTextRange().getStartOffset() < end) {
      // Whitespace and comment siblings cast to null, so canGenerateTest also receives null for
      // them.
      GoFunctionOrMethodDeclaration function = ObjectUtils.tryCast(at, GoFunctionOrMethodDeclaration.class);
      if (canGenerateTest(function)) {
        functions.add(function);
      }
      // After the last top-level element getNextSibling returns null, which ends the loop.
      at = at.getNextSibling();
    }

    return functions;
  }

  @Nullable
  @Override
  public String getPresentableText() {
    return GoBundle.message("go.test.creator.test.for.selection.name");
  }
}
