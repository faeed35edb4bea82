// Stand-in for the host: where templates are looked for (a file and an offset or a selection).
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TemplateActionContext {
  private final PsiFile myFile;
  private final Editor myEditor;
  private final int myStartOffset;
  private final int myEndOffset;
  private final boolean myIsSurrounding;

  private TemplateActionContext(@NotNull PsiFile file, @Nullable Editor editor, int startOffset, int endOffset, boolean isSurrounding) {
    myFile = file;
    myEditor = editor;
    myStartOffset = startOffset;
    myEndOffset = endOffset;
    myIsSurrounding = isSurrounding;
  }

  /** A context for expanding a template at the caret of the editor. */
  public static @NotNull TemplateActionContext expanding(@NotNull PsiFile file, @NotNull Editor editor) {
    int offset = editor.getCaretModel().getOffset();
    return new TemplateActionContext(file, editor, offset, offset, false);
  }

  public @NotNull PsiFile getFile() {
    return myFile;
  }

  public @Nullable Editor getEditor() {
    return myEditor;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public int getEndOffset() {
    return myEndOffset;
  }
}
