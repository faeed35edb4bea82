/*
 * Holds one go command string for a before-run task inside a state object that the platform
 * persists. The setter and loadState both bump that state's modification counter, and toString
 * shows the command after "go ".
 */
package com.selradex.execution.before;

import com.intellij.execution.BeforeRunTask;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoCommandBeforeRunTask extends BeforeRunTask<GoCommandBeforeRunTask> implements PersistentStateComponent<GoCommandBeforeRunTaskState> {
  private GoCommandBeforeRunTaskState myState = new GoCommandBeforeRunTaskState();

  public GoCommandBeforeRunTask() {
    super(GoBeforeRunTaskProvider.ID);
  }

  @Nullable
  public String getCommand() {
    return myState.command;
  }

  public void setCommand(@NotNull @NonNls String command) {
    // An equal command leaves the counter alone. The first set after a null command always counts,
    // because equals(null) is false.
    if (!command.equals(myState.command)) {
      myState.command = command;
      myState.incModificationCount();
    }
  }

  @Override
  public String toString() {
    return "go " + StringUtil.notNullize(myState.command);
  }

  @Nullable
  @Override
  public GoCommandBeforeRunTaskState getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull GoCommandBeforeRunTaskState state) {
    // The incoming state is marked modified before it replaces the current one.
    state.incModificationCount();
    myState = state;
  }
}
