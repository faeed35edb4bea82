// Stand-in for the host: puts extra data on the clipboard on copy and acts on it after a paste.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiFile;

import java.awt.datatransfer.Transferable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class CopyPastePostProcessor<T extends TextBlockTransferableData> {
  public abstract @NotNull List<T> collectTransferableData(PsiFile file, Editor editor, int @NotNull [] startOffsets, int @NotNull [] endOffsets);

  public @NotNull List<T> extractTransferableData(Transferable content) {
    return List.of();
  }

  /** After the paste; bounds cover the pasted text. */
  public void processTransferableData(@NotNull Project project, @NotNull Editor editor, @NotNull RangeMarker bounds, int caretOffset,
                                      Ref<? super Boolean> indented, @NotNull List<? extends T> values) {
  }
}
