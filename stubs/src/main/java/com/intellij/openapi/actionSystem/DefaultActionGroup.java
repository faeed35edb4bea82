// Stand-in for the host: DefaultActionGroup, an action group with a list of actions.
package com.intellij.openapi.actionSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myActions = new CopyOnWriteArrayList<>();

  public DefaultActionGroup() {
  }

  public DefaultActionGroup(@NotNull List<? extends AnAction> actions) {
    myActions.addAll(actions);
  }

  public DefaultActionGroup(@Nls @Nullable String name, boolean popup) {
    super(name, popup);
  }

  public void add(@NotNull AnAction action) {
    myActions.add(action);
  }

  /** Adds the action before or after the action of the given id (at the end when that is absent). */
  public void add(@NotNull AnAction action, @NotNull Constraints constraints) {
    AnAction relative = ActionManager.getInstance().getAction(constraints.myRelativeToActionId);
    int index = relative == null ? -1 : myActions.indexOf(relative);
    if (index < 0) {
      myActions.add(constraints.myAnchor == Anchor.FIRST ? 0 : myActions.size(), action);
    }
    else {
      myActions.add(constraints.myAnchor == Anchor.BEFORE ? index : index + 1, action);
    }
  }

  public void addAction(@NotNull AnAction action, @NotNull Constraints constraints) {
    add(action, constraints);
  }

  public void addSeparator() {
    add(Separator.getInstance());
  }

  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
    return myActions.toArray(EMPTY_ARRAY);
  }
}
