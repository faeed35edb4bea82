// Stand-in for the host: SearchEverywhereAction ("SearchEverywhere"), finds an action by the words of its name and performs it.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import org.jetbrains.annotations.NotNull;

/**
 * On a screen, a small window with a field and the names of the registered actions that hold each typed word (in any
 * case); Enter performs the first one listed, in the context the search was started in, and closes the window. Without a
 * screen nothing is shown.
 */
public class SearchEverywhereAction extends AnAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    if (GraphicsEnvironment.isHeadless()) return;
    Map<String, AnAction> actions = new TreeMap<>();
    for (String id : ActionManager.getInstance().getActionIdList("")) {
      AnAction action = ActionManager.getInstance().getAction(id);
      if (action != null && action.getTemplatePresentation().getText() != null) actions.put(action.getTemplatePresentation().getText(), action);
    }
    JDialog window = new JDialog((Frame)null, getClass().getSimpleName());
    JTextField field = new JTextField(30);
    JList<String> list = new JList<>();
    field.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent event) {
        changedUpdate(event);
      }

      @Override
      public void removeUpdate(DocumentEvent event) {
        changedUpdate(event);
      }

      @Override
      public void changedUpdate(DocumentEvent event) {
        String[] words = field.getText().toLowerCase(Locale.ROOT).trim().split("\\s+");
        list.setListData(actions.keySet().stream()
                           .filter(name -> Arrays.stream(words).allMatch(name.toLowerCase(Locale.ROOT)::contains)).toArray(String[]::new));
      }
    });
    field.addActionListener(event -> {
      if (list.getModel().getSize() == 0) return;
      window.dispose();
      AnAction chosen = actions.get(list.getModel().getElementAt(0));
      ActionUtil.performActionDumbAwareWithCallbacks(chosen, AnActionEvent.createFromDataContext("SearchEverywhere", null, e.getDataContext()));
    });
    window.add(field, BorderLayout.NORTH);
    window.add(list, BorderLayout.CENTER);
    window.pack();
    window.setVisible(true);
  }
}
