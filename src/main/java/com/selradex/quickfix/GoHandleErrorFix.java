/*
 * Rewrites a call that stands as a statement into an if statement. Its init assigns every result
 * of the call, err for the error result and a blank identifier for the others, and its condition
 * tests err against nil. The result count and error index come from
 * GoErrorVariableDefinitionMacro; when they are missing or out of range, an error hint is shown
 * and nothing changes.
 */
package com.selradex.quickfix;

import com.selradex.editor.template.GoErrorVariableDefinitionMacro;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoStatement;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.IntPair;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles the error that a call standing as a statement returns: {@code f()} becomes
 * {@code if err := f(); err != nil {}}, with a blank identifier for each other result.
 */
public class GoHandleErrorFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private static final String ERROR_NAME = "err";

  public GoHandleErrorFix(@NotNull GoCallExpr call) {
    super(call);
  }

  @NotNull
  @Override
  public String getText() {
    return getFamilyName();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.handle.error.name");
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    if (!(startElement instanceof GoCallExpr)) return;
    GoCallExpr call = (GoCallExpr)startElement;
    GoStatement statement = PsiTreeUtil.getParentOfType(call, GoStatement.class);
    // first is used as the number of results and second as the position of the error among them.
    IntPair countAndIndex = GoErrorVariableDefinitionMacro.getResultsCountAndErrorIndex(call);
    // Only a call that is a statement by itself, and whose error result is known, is rewritten.
    if (statement == null || !statement.getText().equals(call.getText()) || countAndIndex == null ||
        countAndIndex.second < 0 || countAndIndex.second >= countAndIndex.first) {
      CommonRefactoringUtil.showErrorHint(project, editor, GoBundle.message("go.fix.failed.to.introduce.variables.from.call"),
                                          GoBundle.message("go.fix.failed.to.handle.error"), null);
      return;
    }
    List<String> names = new ArrayList<>();
    // With 3 results and the error at index 1, the names are `_`, `err`, `_`.
    for (int i = 0; i < countAndIndex.first; i++) {
      names.add(i == countAndIndex.second ? ERROR_NAME : "_");
    }
    // For that case and call `f(x)`, the condition is `_, err, _ := f(x); err != nil`.
    String condition = StringUtil.join(names, ", ") + " := " + call.getText() + "; " + ERROR_NAME + " != nil";
    // The whole statement is replaced, and the if body is left empty.
    statement.replace(GoElementFactory.createStatement(project, "if " + condition + " {\n}"));
  }
}
