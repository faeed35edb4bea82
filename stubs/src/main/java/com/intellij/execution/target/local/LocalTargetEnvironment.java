// Stand-in for the host: LocalTargetEnvironment, runs targeted command lines as processes of this machine.
package com.intellij.execution.target.local;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetedCommandLine;
import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;

public class LocalTargetEnvironment extends TargetEnvironment {
  public LocalTargetEnvironment(@NotNull LocalTargetEnvironmentRequest request) {
    super(request);
  }

  public @NotNull GeneralCommandLine createGeneralCommandLine(@NotNull TargetedCommandLine commandLine) throws ExecutionException {
    return new GeneralCommandLine(commandLine.collectCommandsSynchronously())
      .withWorkDirectory(commandLine.getWorkingDirectory())
      .withEnvironment(commandLine.getEnvironmentVariables())
      .withCharset(commandLine.getCharset());
  }

  @Override
  public @NotNull Process createProcess(@NotNull TargetedCommandLine commandLine, @NotNull ProgressIndicator indicator)
    throws ExecutionException {
    return createGeneralCommandLine(commandLine).createProcess();
  }
}
