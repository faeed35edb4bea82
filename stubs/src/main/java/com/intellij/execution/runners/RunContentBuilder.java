// Stand-in for the host: RunContentBuilder, makes the run tab content of a started run.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.ui.RunContentDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RunContentBuilder {
  private final ExecutionResult myExecutionResult;
  private final ExecutionEnvironment myEnvironment;

  public RunContentBuilder(@NotNull ExecutionResult executionResult, @NotNull ExecutionEnvironment environment) {
    myExecutionResult = executionResult;
    myEnvironment = environment;
  }

  /** Without a screen there is no tab: the descriptor holds the run's console and process, whose output is started. */
  public @NotNull RunContentDescriptor showRunContent(@Nullable RunContentDescriptor reuseContent) {
    RunContentDescriptor descriptor = new RunContentDescriptor(myExecutionResult.getExecutionConsole(),
                                                               myExecutionResult.getProcessHandler(),
                                                               myEnvironment.getRunProfile().getName());
    if (myExecutionResult.getProcessHandler() != null) myExecutionResult.getProcessHandler().startNotify();
    return descriptor;
  }
}
