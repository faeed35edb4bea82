// Stand-in for the host: SelectionModel, the selected text of an editor.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.Nullable;

public interface SelectionModel {
  boolean hasSelection();

  int getSelectionStart();

  int getSelectionEnd();

  @Nullable String getSelectedText();

  void setSelection(int startOffset, int endOffset);

  void removeSelection();

  void selectLineAtCaret();
}
