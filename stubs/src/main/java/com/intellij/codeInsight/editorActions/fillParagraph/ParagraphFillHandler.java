// Stand-in for the host: "fill paragraph", rewrapping the paragraph at the caret to the right margin.
package com.intellij.codeInsight.editorActions.fillParagraph;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ParagraphFillHandler {
  public boolean isAvailableForElement(@Nullable PsiElement element) {
    return element != null;
  }

  protected boolean isAvailableForFile(@Nullable PsiFile psiFile) {
    return psiFile != null;
  }

  /** Rewraps the paragraph of the element; languages give their own way. */
  public void performOnElement(@NotNull PsiElement element, @NotNull Editor editor) {
    throw new UnsupportedOperationException("the generic paragraph fill is not available; the language's handler fills paragraphs");
  }
}
