// Stand-in for the host: KillableColoredProcessHandler, a killable handler whose output may carry colours.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

/**
 * Passes output on as it is read, with no decoding of colour escape codes, unlike the platform
 * class.
 */
public class KillableColoredProcessHandler extends KillableProcessHandler {
  public KillableColoredProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  public KillableColoredProcessHandler(@NotNull Process process, @Nullable String commandLine, @NotNull Charset charset) {
    super(process, commandLine, charset);
  }
}
