// Stand-in for the host: highlights the usages of the targets at the caret of an editor.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Consumer;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class HighlightUsagesHandlerBase<T extends PsiElement> {
  protected final @NotNull Editor myEditor;
  protected final @NotNull PsiFile myFile;

  protected HighlightUsagesHandlerBase(@NotNull Editor editor, @NotNull PsiFile file) {
    myEditor = editor;
    myFile = file;
  }

  public abstract @NotNull List<T> getTargets();

  /** Picks the targets to highlight (all of them, or those the user chooses) and hands them on. */
  protected abstract void selectTargets(@NotNull List<? extends T> targets, @NotNull Consumer<? super List<? extends T>> selectionConsumer);

  /** Works out the usages of the targets. */
  public abstract void computeUsages(@NotNull List<? extends T> targets);
}
