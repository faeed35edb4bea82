// Stand-in for the host: where completion was asked for (the position in the completion copy of the file).
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompletionParameters {
  private final PsiElement myPosition;
  private final PsiFile myOriginalFile;
  private final CompletionType myCompletionType;
  private final int myOffset;
  private final int myInvocationCount;
  private final Editor myEditor;

  /** position: the leaf at the caret in the file being completed; offset: the caret offset in the original file. */
  public CompletionParameters(@NotNull PsiElement position, @NotNull PsiFile originalFile, @NotNull CompletionType completionType,
                              int offset, int invocationCount, @NotNull Editor editor) {
    myPosition = position;
    myOriginalFile = originalFile;
    myCompletionType = completionType;
    myOffset = offset;
    myInvocationCount = invocationCount;
    myEditor = editor;
  }

  public @NotNull PsiElement getPosition() {
    return myPosition;
  }

  public @NotNull PsiFile getOriginalFile() {
    return myOriginalFile;
  }

  /** The leaf at the caret in the original file. */
  public @Nullable PsiElement getOriginalPosition() {
    return myOriginalFile.findElementAt(myOffset);
  }

  public @NotNull CompletionType getCompletionType() {
    return myCompletionType;
  }

  public int getOffset() {
    return myOffset;
  }

  /** How many times completion was invoked in a row; 0 for an automatic popup. */
  public int getInvocationCount() {
    return myInvocationCount;
  }

  public @NotNull Editor getEditor() {
    return myEditor;
  }
}
