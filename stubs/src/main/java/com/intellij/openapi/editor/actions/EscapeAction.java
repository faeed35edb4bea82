// Stand-in for the host: EscapeAction ("EditorEscape"), Escape in an editor: a template being typed ends, its selection and extra carets are taken away, its open completion and intentions lists closed.
package com.intellij.openapi.editor.actions;

import com.intellij.codeInsight.intention.actions.ShowIntentionActionsAction;
import com.intellij.codeInsight.lookup.impl.LookupImpl;
import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.codeInsight.template.impl.TemplateState;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public class EscapeAction extends AnAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor == null) return;
    // a template whose variables are being typed ends there
    TemplateState template = TemplateManagerImpl.getTemplateState(editor);
    if (template != null) template.finish(true);
    editor.getSelectionModel().removeSelection();
    editor.getCaretModel().removeSecondaryCarets();
    LookupImpl lookup = LookupImpl.getActiveLookup(editor);
    if (lookup != null) lookup.hide();
    ShowIntentionActionsAction.hide(editor);
  }
}
