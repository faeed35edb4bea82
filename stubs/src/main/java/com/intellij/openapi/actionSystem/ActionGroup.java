// Stand-in for the host: ActionGroup, a group of actions (a menu or a toolbar).
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ActionGroup extends AnAction {
  protected ActionGroup() {
  }

  protected ActionGroup(@Nls @Nullable String text, boolean popup) {
    super(text);
  }

  public abstract AnAction @NotNull [] getChildren(@Nullable AnActionEvent e);

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
  }
}
