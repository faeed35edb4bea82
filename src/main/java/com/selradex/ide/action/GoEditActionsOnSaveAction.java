/*
 * A menu action that, when run, opens the actions-on-save settings for the event's project through
 * GoFormatOnSaveAdvertiser, and stays usable while indexes are built since it is a
 * DumbAwareAction.
 */
package com.selradex.ide.action;

import com.selradex.formatter.settings.GoFormatOnSaveAdvertiser;
import com.selradex.i18n.GoBundle;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

import org.jetbrains.annotations.NotNull;

public class GoEditActionsOnSaveAction extends DumbAwareAction {
  public GoEditActionsOnSaveAction() {
    // Text and description are passed as GoBundle message pointers, so they are resolved lazily,
    // and no icon is given.
    super(GoBundle.messagePointer("go.edit.actions.on.save.action.text"),
          GoBundle.messagePointer("go.edit.actions.on.save.action.description"), null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    GoFormatOnSaveAdvertiser.showActionsOnSaveSettings(e.getProject());
  }
}
