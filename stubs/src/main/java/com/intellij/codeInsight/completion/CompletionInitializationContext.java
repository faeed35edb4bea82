// Stand-in for the host: the context before completion starts, where a contributor may move the replaced range.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class CompletionInitializationContext {
  public static final OffsetKey START_OFFSET = OffsetKey.create("startOffset", false);
  public static final OffsetKey SELECTION_END_OFFSET = OffsetKey.create("selectionEnd");
  public static final OffsetKey IDENTIFIER_END_OFFSET = OffsetKey.create("identifierEnd");

  private final Editor myEditor;
  private final PsiFile myFile;
  private final CompletionType myCompletionType;
  private final int myInvocationCount;
  private final OffsetMap myOffsetMap;

  /** The start, selection end and identifier end are all set to the caret offset. */
  public CompletionInitializationContext(@NotNull Editor editor, @NotNull PsiFile file, @NotNull CompletionType completionType,
                                         int invocationCount) {
    myEditor = editor;
    myFile = file;
    myCompletionType = completionType;
    myInvocationCount = invocationCount;
    myOffsetMap = new OffsetMap(editor.getDocument());
    int caret = editor.getCaretModel().getOffset();
    myOffsetMap.addOffset(START_OFFSET, caret);
    myOffsetMap.addOffset(SELECTION_END_OFFSET, caret);
    myOffsetMap.addOffset(IDENTIFIER_END_OFFSET, caret);
  }

  public @NotNull Editor getEditor() {
    return myEditor;
  }

  public @NotNull PsiFile getFile() {
    return myFile;
  }

  public int getStartOffset() {
    return myOffsetMap.getOffset(START_OFFSET);
  }

  /** Where the text replaced by the chosen item ends. */
  public void setReplacementOffset(int idEnd) {
    myOffsetMap.addOffset(IDENTIFIER_END_OFFSET, idEnd);
  }
}
