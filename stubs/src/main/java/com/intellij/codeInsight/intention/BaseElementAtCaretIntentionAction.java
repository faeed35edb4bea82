// Stand-in for the host: an intention that works on the PSI element at (or just before) the caret.
package com.intellij.codeInsight.intention;

import com.intellij.codeInsight.intention.impl.BaseIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseElementAtCaretIntentionAction extends BaseIntentionAction {
  /** Whether the intention may work in this file at all. */
  protected boolean checkFile(@NotNull PsiFile file) {
    return true;
  }

  public abstract boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element);

  public abstract void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException;

  @Override
  public final boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (file == null || editor == null || !checkFile(file)) return false;
    return findElement(project, editor, file) != null;
  }

  @Override
  public final void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    if (file == null || editor == null) return;
    PsiElement element = findElement(project, editor, file);
    if (element != null) invoke(project, editor, element);
  }

  /** The element at the caret if the intention is available on it, else the one just before the caret. */
  private @Nullable PsiElement findElement(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    int offset = editor.getCaretModel().getOffset();
    PsiElement atCaret = file.findElementAt(offset);
    if (atCaret != null && isAvailable(project, editor, atCaret)) return atCaret;
    if (offset > 0) {
      PsiElement beforeCaret = file.findElementAt(offset - 1);
      if (beforeCaret != null && beforeCaret != atCaret && isAvailable(project, editor, beforeCaret)) return beforeCaret;
    }
    return null;
  }
}
