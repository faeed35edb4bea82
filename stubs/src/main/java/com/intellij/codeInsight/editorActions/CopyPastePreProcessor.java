// Stand-in for the host: changes text as it is copied from or pasted into an editor.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RawText;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nullable;

public interface CopyPastePreProcessor {
  /** The text to copy instead, or null to keep it. */
  @Nullable String preprocessOnCopy(PsiFile file, int[] startOffsets, int[] endOffsets, String text);

  /** The text to paste instead. */
  String preprocessOnPaste(Project project, PsiFile file, Editor editor, String text, RawText rawText);
}
