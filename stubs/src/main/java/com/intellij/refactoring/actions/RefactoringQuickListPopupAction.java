// Stand-in for the host: RefactoringQuickListPopupAction ("Refactorings.QuickListPopupAction"), Refactor This: the refactorings that apply at the caret, one to choose.
package com.intellij.refactoring.actions;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import org.jetbrains.annotations.NotNull;

/**
 * Lists the registered refactoring actions ({@link BaseRefactoringAction}) that are enabled in the editor's context, by
 * their text, in a chooser popup by the editor; the chosen one is performed there.
 */
public class RefactoringQuickListPopupAction extends AnAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor == null) return;
    DataContext context = e.getDataContext();
    Map<String, AnAction> refactorings = new TreeMap<>();
    ActionManager manager = ActionManager.getInstance();
    for (String id : manager.getActionIdList("")) {
      if (!(manager.getAction(id) instanceof BaseRefactoringAction action)) continue;
      AnActionEvent event = AnActionEvent.createFromDataContext(e.getPlace(), null, context);
      action.update(event);
      if (!event.getPresentation().isEnabled()) continue;
      String text = action.getTemplatePresentation().getText();
      refactorings.put(text != null ? text : id, action);
    }
    if (refactorings.isEmpty()) return;
    JBPopupFactory.getInstance().createPopupChooserBuilder(new ArrayList<>(refactorings.keySet()))
      .setTitle("Refactor This")
      .setItemChosenCallback(name -> ActionUtil.performActionDumbAwareWithCallbacks(refactorings.get(name), AnActionEvent.createFromDataContext(e.getPlace(), null, context)))
      .createPopup()
      .showInBestPositionFor(editor);
  }
}
