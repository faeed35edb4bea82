// Stand-in for the host: ChooseItemAction ("EditorChooseLookupItem"), Enter in a completion list: its item is inserted (in an Alt+Enter list: its item is run).
package com.intellij.codeInsight.lookup.impl.actions;

import com.intellij.codeInsight.intention.actions.ShowIntentionActionsAction;
import com.intellij.codeInsight.lookup.impl.LookupImpl;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

/**
 * Inserts the selected item of the editor's open completion list (see {@link LookupImpl}) and closes the list; with the
 * Alt+Enter list open instead, chooses its selected item (ShowIntentionActionsAction.chooseSelected).
 */
public class ChooseItemAction extends AnAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    LookupImpl lookup = editor == null ? null : LookupImpl.getActiveLookup(editor);
    if (lookup != null) lookup.finishLookup();
    else if (editor != null) ShowIntentionActionsAction.chooseSelected(editor);
  }
}
