// Stand-in for the host: KillableProcessHandler, a process handler that can stop its process.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

/**
 * A soft kill here is Process.destroy on the process and, when recursive, on its descendants, not
 * the interrupt signal the platform sends on Unix.
 */
public class KillableProcessHandler extends OSProcessHandler {
  private boolean myShouldKillProcessSoftly = true;
  private boolean myShouldDestroyProcessRecursively = true;

  public KillableProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  public KillableProcessHandler(@NotNull Process process, @Nullable String commandLine, @NotNull Charset charset) {
    super(process, commandLine, charset);
  }

  public void setShouldKillProcessSoftly(boolean softKill) {
    myShouldKillProcessSoftly = softKill;
  }

  public void setShouldDestroyProcessRecursively(boolean destroyRecursively) {
    myShouldDestroyProcessRecursively = destroyRecursively;
  }

  @Override
  protected void destroyProcessImpl() {
    Process process = getProcess();
    if (myShouldDestroyProcessRecursively) {
      process.descendants().forEach(myShouldKillProcessSoftly ? ProcessHandle::destroy : ProcessHandle::destroyForcibly);
    }
    if (myShouldKillProcessSoftly) process.destroy();
    else process.destroyForcibly();
  }
}
