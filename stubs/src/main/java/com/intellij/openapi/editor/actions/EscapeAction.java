// Stand-in for the host: EscapeAction ("EditorEscape"), Escape in an editor: its selection is taken away.
package com.intellij.openapi.editor.actions;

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
  }
}
