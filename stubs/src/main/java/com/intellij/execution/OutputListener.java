// Stand-in for the host: OutputListener, collects what a process prints.
package com.intellij.execution;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class OutputListener implements ProcessListener {
  private final ProcessOutput myOutput = new ProcessOutput();

  @Override
  public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
    if (outputType == ProcessOutputTypes.STDOUT) myOutput.appendStdout(event.getText());
    else if (outputType == ProcessOutputTypes.STDERR) myOutput.appendStderr(event.getText());
  }

  @Override
  public void processTerminated(@NotNull ProcessEvent event) {
    myOutput.setExitCode(event.getExitCode());
  }

  public @NotNull ProcessOutput getOutput() {
    return myOutput;
  }
}
