// Stand-in for the host: ProcessTerminatedListener, prints a message when a process ends.
package com.intellij.execution.process;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProcessTerminatedListener implements ProcessListener {
  private static final String EXIT_CODE_ENTRY = "$EXIT_CODE$";
  private final String myMessage;

  private ProcessTerminatedListener(@NotNull String message) {
    myMessage = message;
  }

  /**
   * The project is ignored here, while the host's listener also shows the exit message in that
   * project's status bar.
   */
  public static void attach(@NotNull ProcessHandler processHandler, @Nullable Project project, @NotNull String message) {
    processHandler.addProcessListener(new ProcessTerminatedListener(message));
  }

  @Override
  public void processTerminated(@NotNull ProcessEvent event) {
    ProcessHandler handler = event.getProcessHandler();
    handler.removeProcessListener(this);
    handler.notifyTextAvailable(myMessage.replace(EXIT_CODE_ENTRY, String.valueOf(event.getExitCode())), (Key<?>)ProcessOutputTypes.SYSTEM);
  }
}
