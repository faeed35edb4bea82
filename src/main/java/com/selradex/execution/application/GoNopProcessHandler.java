package com.selradex.execution.application;

import com.intellij.execution.process.ProcessHandler;

import java.io.OutputStream;

import org.jetbrains.annotations.Nullable;

/**
 * A process handler with no process: used when there is nothing to run (a failed or build-only
 * compilation), it ends as soon as it is started, with the exit code it was given.
 */
public class GoNopProcessHandler extends ProcessHandler {
  private final int myExitCode;

  public GoNopProcessHandler(int exitCode) {
    myExitCode = exitCode;
  }

  @Override
  public void startNotify() {
    super.startNotify();
    notifyProcessTerminated(myExitCode);
  }

  @Override
  protected void destroyProcessImpl() {
    notifyProcessTerminated(myExitCode);
  }

  @Override
  protected void detachProcessImpl() {
    notifyProcessDetached();
  }

  @Override
  public boolean detachIsDefault() {
    return false;
  }

  @Nullable
  @Override
  public OutputStream getProcessInput() {
    return null;
  }
}
