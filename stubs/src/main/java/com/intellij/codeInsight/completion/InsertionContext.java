// Stand-in for the host: what an insert handler works on (file, editor, document, the inserted range).
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class InsertionContext {
  public static final OffsetKey TAIL_OFFSET = OffsetKey.create("tailOffset", true);

  private final OffsetMap myOffsetMap;
  private final char myCompletionChar;
  private final LookupElement[] myElements;
  private final PsiFile myFile;
  private final Editor myEditor;
  private boolean myAddCompletionChar;

  /** The offset map holds START_OFFSET (where the item starts) and TAIL_OFFSET (where it ends). */
  public InsertionContext(@NotNull OffsetMap offsetMap, char completionChar, LookupElement @NotNull [] elements,
                          @NotNull PsiFile file, @NotNull Editor editor, boolean addCompletionChar) {
    myOffsetMap = offsetMap;
    myCompletionChar = completionChar;
    myElements = elements;
    myFile = file;
    myEditor = editor;
    myAddCompletionChar = addCompletionChar;
  }

  public @NotNull PsiFile getFile() {
    return myFile;
  }

  public @NotNull Editor getEditor() {
    return myEditor;
  }

  public @NotNull Document getDocument() {
    return myEditor.getDocument();
  }

  public @NotNull Project getProject() {
    return myFile.getProject();
  }

  public int getStartOffset() {
    return myOffsetMap.getOffset(CompletionInitializationContext.START_OFFSET);
  }

  public int getTailOffset() {
    return myOffsetMap.getOffset(TAIL_OFFSET);
  }

  public int getOffset(@NotNull OffsetKey key) {
    return myOffsetMap.getOffset(key);
  }

  public LookupElement @NotNull [] getElements() {
    return myElements;
  }

  public void setAddCompletionChar(boolean addCompletionChar) {
    myAddCompletionChar = addCompletionChar;
  }

  /** Brings the PSI up to date with the document changes made so far. */
  public void commitDocument() {
    PsiDocumentManager.getInstance(getProject()).commitDocument(getDocument());
  }
}
