// Stand-in for the host: RunContentBuilder, makes the run tab content of a started run.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.ui.ExecutionConsole;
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

  /** The descriptor holds the run's console (its component is the tab's), and process, whose output is started. */
  public @NotNull RunContentDescriptor showRunContent(@Nullable RunContentDescriptor reuseContent) {
    ExecutionConsole console = myExecutionResult.getExecutionConsole();
    RunContentDescriptor descriptor = new RunContentDescriptor(console, myExecutionResult.getProcessHandler(),
                                                               console != null ? console.getComponent() : null,
                                                               myEnvironment.getRunProfile().getName());
    if (myExecutionResult.getProcessHandler() != null) myExecutionResult.getProcessHandler().startNotify();
    return descriptor;
  }
}
