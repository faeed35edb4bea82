// Stand-in for the host: an action offered at the caret of an editor.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

public interface IntentionAction extends FileModifier {
  @NotNull String getText();

  @NotNull String getFamilyName();

  boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file);

  void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException;
}
