// Stand-in for the host: ToggleCaseAction ("EditorToggleCase"), the selected text upper-cased, or lower-cased when it is upper case already.
package com.intellij.openapi.editor.actions;

import com.intellij.idea.ActionsBundle;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import java.util.Locale;
import org.jetbrains.annotations.NotNull;

/**
 * Toggles only the primary caret's selection, where the real action toggles the selection at every
 * caret.
 */
public class ToggleCaseAction extends AnAction {
  public ToggleCaseAction() {
    super(ActionsBundle.message("action.EditorToggleCase.text"));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    SelectionModel selection = editor != null ? editor.getSelectionModel() : null;
    if (selection == null || !selection.hasSelection()) return;
    int start = selection.getSelectionStart();
    int end = selection.getSelectionEnd();
    String text = selection.getSelectedText();
    String upper = text.toUpperCase(Locale.ROOT);
    WriteCommandAction.runWriteCommandAction(e.getProject(), () -> editor.getDocument().replaceString(start, end, text.equals(upper) ? text.toLowerCase(Locale.ROOT) : upper));
    selection.setSelection(start, end);
  }
}
