/*
 * An action that opens the IDE settings dialog on the GoRootConfigurable page for the event's
 * project, and is usable during indexing as a DumbAwareAction.
 */
package com.selradex.ide.action;

import com.selradex.GoIcons;
import com.selradex.configuration.GoRootConfigurable;
import com.selradex.i18n.GoBundle;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.DumbAwareAction;

import org.jetbrains.annotations.NotNull;

public class GoEditSettingsAction extends DumbAwareAction {
  public GoEditSettingsAction() {
    // The label comes from a supplier that joins "Go " with the platform's settings menu name, so
    // a menu name of Settings gives "Go Settings...". The description takes the same name as its
    // message parameter.
    super(
      () -> "Go " + ShowSettingsUtil.getSettingsMenuName() + "...",
      GoBundle.messagePointer("go.edit.settings.action.description", ShowSettingsUtil.getSettingsMenuName()),
      GoIcons.ICON
    );
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    ShowSettingsUtil.getInstance().showSettingsDialog(e.getProject(), GoRootConfigurable.class);
  }
}
