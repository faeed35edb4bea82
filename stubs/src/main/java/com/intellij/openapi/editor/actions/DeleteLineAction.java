// Stand-in for the host: DeleteLineAction ("EditorDeleteLine"), the caret's line (or the selected lines) deleted with its line break.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import org.jetbrains.annotations.NotNull;

/**
 * Deletes lines only for the primary caret and its selection; the real action deletes the lines of
 * every caret.
 */
public class DeleteLineAction extends AnAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor == null) return;
    Document document = editor.getDocument();
    SelectionModel selection = editor.getSelectionModel();
    int caret = editor.getCaretModel().getOffset();
    int firstLine = document.getLineNumber(selection.hasSelection() ? selection.getSelectionStart() : caret);
    int lastLine = document.getLineNumber(selection.hasSelection() ? selection.getSelectionEnd() : caret);
    int start = document.getLineStartOffset(firstLine);
    int end = lastLine + 1 < document.getLineCount() ? document.getLineStartOffset(lastLine + 1) : document.getTextLength();
    int column = caret - document.getLineStartOffset(document.getLineNumber(caret));
    WriteCommandAction.runWriteCommandAction(e.getProject(), () -> {
      selection.removeSelection();
      document.deleteString(start, end);
      // the caret stays in its column on the line that moved up, as far as that line goes
      int line = Math.min(firstLine, Math.max(document.getLineCount() - 1, 0));
      int lineStart = document.getLineCount() == 0 ? 0 : document.getLineStartOffset(line);
      int lineEnd = document.getLineCount() == 0 ? 0 : document.getLineEndOffset(line);
      editor.getCaretModel().moveToOffset(Math.min(lineStart + column, lineEnd));
    });
  }
}
