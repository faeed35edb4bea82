// Stand-in for the host: AsyncProgramRunner, a program runner whose run content arrives as a promise.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

public abstract class AsyncProgramRunner<Settings extends RunnerSettings> implements ProgramRunner<Settings> {
  /** Executes the environment's state; the run content, or the failure, goes to the environment's callback. */
  @Override
  public final void execute(@NotNull ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getState();
    if (state == null) return;
    Callback callback = environment.getCallback();
    execute(environment, state)
      .onSuccess(descriptor -> {
        if (callback != null) callback.processStarted(descriptor);
      })
      .onError(error -> {
        ExecutionUtil.handleExecutionError(environment, error);
        if (callback != null) callback.processNotStarted(error);
      });
  }

  protected abstract @NotNull Promise<RunContentDescriptor> execute(@NotNull ExecutionEnvironment environment, @NotNull RunProfileState state)
    throws ExecutionException;
}
