// Stand-in for the host: ProcessOutputCatcher, runs a process handler to its end and keeps what it printed.
package com.intellij.webcore.util;

import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProcessOutputCatcher {
  private final OSProcessHandler myProcessHandler;
  private final ProcessOutput myOutput = new ProcessOutput();

  public ProcessOutputCatcher(@NotNull OSProcessHandler processHandler) {
    myProcessHandler = processHandler;
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        if (outputType == ProcessOutputTypes.STDOUT) myOutput.appendStdout(event.getText());
        else if (outputType == ProcessOutputTypes.STDERR) myOutput.appendStderr(event.getText());
      }

      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        myOutput.setExitCode(event.getExitCode());
      }
    });
  }

  /** Starts the process and waits for it up to {@code timeoutMs}, or while the indicator is not cancelled; a late process is destroyed. */
  public @NotNull ProcessOutput run(@Nullable ProgressIndicator indicator, int timeoutMs) {
    myProcessHandler.startNotify();
    long deadline = System.currentTimeMillis() + timeoutMs;
    while (!myProcessHandler.waitFor(100)) {
      if (indicator != null && indicator.isCanceled()) {
        myProcessHandler.destroyProcess();
        myOutput.setCancelled();
        break;
      }
      if (System.currentTimeMillis() >= deadline) {
        myProcessHandler.destroyProcess();
        myOutput.setTimeout();
        break;
      }
    }
    return myOutput;
  }
}
