/*
 * Registers an IDE executor that records a program and then debugs it, shown in the Debug tool
 * window with the record-debug icon and with texts from the Go message bundle. It is offered only
 * on Linux, and its id is what ties it to the record-and-replay runner.
 */
package com.selradex.dlv.replay;

import com.selradex.GoIcons;
import com.selradex.GoOsManager;
import com.selradex.i18n.GoBundle;
import com.intellij.execution.Executor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowId;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class DlvRecordAndDebugExecutor extends Executor {
  /**
   * DlvRecordAndReplayRunner.canRun compares the executor id against this constant, so changing it
   * unlinks that runner from this executor.
   */
  @NonNls
  public static final String EXECUTOR_ID = "DlvRecordAndDebug";

  @NotNull
  @Override
  public String getToolWindowId() {
    return ToolWindowId.DEBUG;
  }

  @NotNull
  @Override
  public Icon getToolWindowIcon() {
    return GoIcons.RECORD_DEBUG;
  }

  @NotNull
  @Override
  public Icon getIcon() {
    return GoIcons.RECORD_DEBUG;
  }

  @Override
  public Icon getDisabledIcon() {
    return null;
  }

  @Override
  public String getDescription() {
    return GoBundle.message("go.debugger.record.and.debug.description");
  }

  @NotNull
  @Override
  public String getActionName() {
    return GoBundle.message("go.debugger.record.and.debug.action.name");
  }

  @NotNull
  @Override
  public String getId() {
    return EXECUTOR_ID;
  }

  @NotNull
  @Override
  public String getStartActionText() {
    return GoBundle.message("go.debugger.record.and.debug.start.action.text");
  }

  @Override
  public String getContextActionId() {
    return "RecordAndDebug";
  }

  @Override
  public String getHelpId() {
    return null;
  }

  /**
   * The project is ignored: the executor is offered on Linux hosts and hidden on every other OS.
   */
  @Override
  public boolean isApplicable(@NotNull Project project) {
    return GoOsManager.isLinux();
  }
}
