// Stand-in for the host: "EditorDown" and "EditorUp", Down and Up in an editor.
package com.intellij.openapi.editor.actions;

import com.intellij.codeInsight.intention.actions.ShowIntentionActionsAction;
import com.intellij.codeInsight.lookup.impl.LookupImpl;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

/**
 * With the editor's completion list or Alt+Enter list (ShowIntentionActions) open, moves its selection by one; else moves the
 * caret a line, to its column or the line's end.
 */
public class MoveCaretLineAction extends AnAction {
  private final int myDelta;

  /** delta: 1 for down, -1 for up. */
  public MoveCaretLineAction(int delta) {
    myDelta = delta;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor == null) return;
    LookupImpl lookup = LookupImpl.getActiveLookup(editor);
    if (lookup != null) {
      lookup.moveSelection(myDelta);
      return;
    }
    if (ShowIntentionActionsAction.moveSelection(editor, myDelta)) return;
    Document document = editor.getDocument();
    int offset = editor.getCaretModel().getOffset();
    int line = document.getLineNumber(offset);
    int target = line + myDelta;
    if (target < 0 || target >= document.getLineCount()) return;
    int column = offset - document.getLineStartOffset(line);
    editor.getCaretModel().moveToOffset(Math.min(document.getLineStartOffset(target) + column, document.getLineEndOffset(target)));
  }
}
