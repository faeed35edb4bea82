// Stand-in for the host: ProcessOutput, what a finished process printed and its exit code.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;

public class ProcessOutput {
  private final StringBuilder myStdout = new StringBuilder();
  private final StringBuilder myStderr = new StringBuilder();
  private int myExitCode = -1;
  private boolean myTimeout;
  private boolean myCancelled;

  public void appendStdout(String text) {
    myStdout.append(text);
  }

  public void appendStderr(String text) {
    myStderr.append(text);
  }

  public @NotNull String getStdout() {
    return myStdout.toString();
  }

  public @NotNull String getStderr() {
    return myStderr.toString();
  }

  public int getExitCode() {
    return myExitCode;
  }

  public void setExitCode(int exitCode) {
    myExitCode = exitCode;
  }

  /**
   * Sets a flag that this stub never reads back, while the host's class reports it through
   * isTimeout().
   */
  public void setTimeout() {
    myTimeout = true;
  }

  public boolean isCancelled() {
    return myCancelled;
  }

  public void setCancelled() {
    myCancelled = true;
  }
}
