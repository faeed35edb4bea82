// Stand-in for the host: ExecutorAction, the run actions a run marker offers.
package com.intellij.execution.lineMarker;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.NotNull;
import java.util.ArrayList;
import java.util.List;

public final class ExecutorAction {
  private static final String[] ACTION_IDS = {"RunClass", "DebugClass"};

  private ExecutorAction() {
  }

  /** The registered run and debug context actions; {@code order} picks none of them out, it orders the group in the host. */
  public static AnAction @NotNull [] getActions(int order) {
    List<AnAction> result = new ArrayList<>();
    for (String id : ACTION_IDS) {
      AnAction action = ActionManager.getInstance().getAction(id);
      if (action != null) result.add(action);
    }
    return result.toArray(AnAction.EMPTY_ARRAY);
  }
}
