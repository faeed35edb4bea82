// Stand-in for the host: BackspaceAction ("EditorBackSpace"), the selection, else the char before the caret, deleted.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import org.jetbrains.annotations.NotNull;

/**
 * Deletes only at the primary caret, one char at a time; the real action deletes at every caret
 * and lets registered backspace handlers delete more, such as a paired brace.
 */
public class BackspaceAction extends AnAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor == null) return;
    SelectionModel selection = editor.getSelectionModel();
    int caret = editor.getCaretModel().getOffset();
    int start = selection.hasSelection() ? selection.getSelectionStart() : Math.max(caret - 1, 0);
    int end = selection.hasSelection() ? selection.getSelectionEnd() : caret;
    if (start == end) return;
    WriteCommandAction.runWriteCommandAction(e.getProject(), () -> {
      selection.removeSelection();
      editor.getDocument().deleteString(start, end);
      editor.getCaretModel().moveToOffset(start);
    });
  }
}
