// Stand-in for the host: CapturingProcessHandler, runs a process to its end and keeps its output.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class CapturingProcessHandler extends OSProcessHandler {
  private final ProcessOutput myOutput = new ProcessOutput();

  public CapturingProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
    addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        if (outputType == ProcessOutputTypes.STDERR) {
          myOutput.appendStderr(event.getText());
        }
        else if (outputType == ProcessOutputTypes.STDOUT) {
          myOutput.appendStdout(event.getText());
        }
      }

      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        myOutput.setExitCode(event.getExitCode());
      }
    });
  }

  public @NotNull ProcessOutput runProcess(int timeoutInMilliseconds) {
    startNotify();
    // With a timeout of zero or less IntelliJ waits without limit, while this stub hands that
    // value to waitFor as it is.
    if (!waitFor(timeoutInMilliseconds)) {
      myOutput.setTimeout();
      destroyProcess();
    }
    return myOutput;
  }
}
