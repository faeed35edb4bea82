// Stand-in for the host: DefaultDebugExecutor, the executor that debugs.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.wm.ToolWindowId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

/**
 * Returns one instance kept in a static field, unlike the platform, which looks this executor up
 * by its id in the executor registry.
 */
public class DefaultDebugExecutor extends Executor {
  public static final String EXECUTOR_ID = "Debug";
  private static final DefaultDebugExecutor INSTANCE = new DefaultDebugExecutor();

  public static @NotNull Executor getDebugExecutorInstance() {
    return INSTANCE;
  }

  @Override
  public @NotNull String getId() {
    return EXECUTOR_ID;
  }

  @Override
  public @NotNull String getToolWindowId() {
    return ToolWindowId.DEBUG;
  }

  @Override
  public @NotNull Icon getToolWindowIcon() {
    return AllIcons.Debugger.ThreadSuspended;
  }

  @Override
  public @NotNull Icon getIcon() {
    return AllIcons.Debugger.ThreadSuspended;
  }

  @Override
  public @Nullable Icon getDisabledIcon() {
    return null;
  }

  @Override
  public String getDescription() {
    return "Debug selected configuration";
  }

  @Override
  public @NotNull String getActionName() {
    return "Debug";
  }

  @Override
  public @NotNull String getStartActionText() {
    return "Debug";
  }

  @Override
  public String getContextActionId() {
    return "DebugClass";
  }

  @Override
  public @Nullable String getHelpId() {
    return null;
  }
}
