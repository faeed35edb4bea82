/*
 * Suppresses usage highlighting inside Go comments. When the file is a Go file and the caret rests
 * on a comment, it supplies a handler whose target list is empty and whose selection and usage
 * steps do nothing, so there is nothing to highlight. In every other case it returns null and
 * offers no handler.
 */
package com.selradex.comments;

import com.selradex.psi.GoFile;
import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerBase;
import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerFactory;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Consumer;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoCommentHighlightUsagesHandlerFactory implements HighlightUsagesHandlerFactory {
  @Nullable
  @Override
  public HighlightUsagesHandlerBase<PsiElement> createHighlightUsagesHandler(@NotNull Editor editor, @NotNull PsiFile file) {
    if (!(file instanceof GoFile)) return null;
    int offset = editor.getCaretModel().getOffset();
    PsiElement element = file.findElementAt(offset);
    // findElementAt can give null, for example at the very end of the file; instanceof is then
    // false and null is returned.
    return element instanceof PsiComment ? new DisableHighlightingHandler(editor, file) : null;
  }

  private static class DisableHighlightingHandler extends HighlightUsagesHandlerBase<PsiElement> {
    DisableHighlightingHandler(@NotNull Editor editor, @NotNull PsiFile file) {
      super(editor, file);
    }

    @NotNull
    @Override
    public List<PsiElement> getTargets() {
      // An empty list gives the base handler no targets, so the no-op selectTargets and
      // computeUsages below never need to act.
      return Collections.emptyList();
    }

    @Override
    protected void selectTargets(@NotNull List<? extends PsiElement> targets, @NotNull Consumer<? super List<? extends PsiElement>> selectionConsumer) {
    }

    @Override
    public void computeUsages(@NotNull List<? extends PsiElement> targets) {
    }
  }
}
