// Stand-in for the host: DefaultRunExecutor, the executor that runs.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;
import com.intellij.icons.AllIcons;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

/**
 * Returns one instance kept in a static field, unlike the platform, which looks this executor up
 * by its id in the executor registry.
 */
public class DefaultRunExecutor extends Executor {
  public static final String EXECUTOR_ID = "Run";
  private static final DefaultRunExecutor INSTANCE = new DefaultRunExecutor();

  public static @NotNull Executor getRunExecutorInstance() {
    return INSTANCE;
  }

  @Override
  public @NotNull String getId() {
    return EXECUTOR_ID;
  }

  @Override
  public @NotNull String getToolWindowId() {
    return EXECUTOR_ID;
  }

  @Override
  public @NotNull Icon getToolWindowIcon() {
    return AllIcons.RunConfigurations.TestState.Run;
  }

  @Override
  public @NotNull Icon getIcon() {
    return AllIcons.RunConfigurations.TestState.Run;
  }

  @Override
  public @Nullable Icon getDisabledIcon() {
    return null;
  }

  @Override
  public String getDescription() {
    return "Run selected configuration";
  }

  @Override
  public @NotNull String getActionName() {
    return "Run";
  }

  @Override
  public @NotNull String getStartActionText() {
    return "Run";
  }

  @Override
  public String getContextActionId() {
    return "RunClass";
  }

  @Override
  public @Nullable String getHelpId() {
    return null;
  }
}
