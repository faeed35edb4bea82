// Stand-in for the host: AddCaretPerSelectedLineAction ("EditorAddCaretPerSelectedLine"), a caret at the end of each selected line.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import org.jetbrains.annotations.NotNull;

/** The selection goes; a line it ends at the start of is not one of its lines. The primary caret is on the last line. */
public class AddCaretPerSelectedLineAction extends AnAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    SelectionModel selection = editor != null ? editor.getSelectionModel() : null;
    if (selection == null || !selection.hasSelection()) return;
    Document document = editor.getDocument();
    int first = document.getLineNumber(selection.getSelectionStart());
    int end = selection.getSelectionEnd();
    int last = document.getLineNumber(end);
    if (last > first && document.getLineStartOffset(last) == end) last--;
    selection.removeSelection();
    CaretModel carets = editor.getCaretModel();
    carets.removeSecondaryCarets();
    carets.moveToOffset(document.getLineEndOffset(first));
    for (int line = first + 1; line <= last; line++) {
      carets.addCaret(editor.offsetToVisualPosition(document.getLineEndOffset(line)), true);
    }
  }
}
