// Stand-in for the host: ToggleAction, an action with an on/off state.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ToggleAction extends AnAction {
  protected ToggleAction() {
  }

  protected ToggleAction(@Nls @Nullable String text) {
    super(text);
  }

  protected ToggleAction(@Nls @Nullable String text, @Nls @Nullable String description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  public abstract boolean isSelected(@NotNull AnActionEvent e);

  public abstract void setSelected(@NotNull AnActionEvent e, boolean state);

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // Unlike the host's ToggleAction, the new state is not written into the event's presentation.
    setSelected(e, !isSelected(e));
  }
}
