// Stand-in for the host: EditorModificationUtilEx, edits made at an editor's caret.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public class EditorModificationUtilEx {
  /** Replaces the selection (if any) by the text, or inserts it at the caret, and moves the caret after it. */
  public static int insertStringAtCaret(@NotNull Editor editor, @NotNull String s) {
    SelectionModel selection = editor.getSelectionModel();
    int start = selection.hasSelection() ? selection.getSelectionStart() : editor.getCaretModel().getOffset();
    int end = selection.hasSelection() ? selection.getSelectionEnd() : start;
    editor.getDocument().replaceString(start, end, s);
    selection.removeSelection();
    editor.getCaretModel().moveToOffset(start + s.length());
    return start + s.length();
  }
}
