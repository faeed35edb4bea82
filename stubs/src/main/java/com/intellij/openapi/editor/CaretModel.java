// Stand-in for the host: CaretModel, the carets of an editor.
package com.intellij.openapi.editor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CaretModel {
  int getOffset();

  void moveToOffset(int offset);

  @NotNull Caret getPrimaryCaret();

  int getCaretCount();

  @NotNull List<Caret> getAllCarets();

  @Nullable Caret addCaret(@NotNull VisualPosition position, boolean makePrimary);

  void removeSecondaryCarets();

  /** The offset where the caret's visual line starts. */
  int getVisualLineStart();
}
