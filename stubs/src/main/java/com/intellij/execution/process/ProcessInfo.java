// Stand-in for the host: ProcessInfo, a running process of the system as listed for attaching.
package com.intellij.execution.process;

import org.jetbrains.annotations.NotNull;

public class ProcessInfo {
  private final int myPid;
  private final String myExecutableName;

  public ProcessInfo(int pid, @NotNull String executableName) {
    myPid = pid;
    myExecutableName = executableName;
  }

  public int getPid() {
    return myPid;
  }

  public @NotNull String getExecutableDisplayName() {
    return myExecutableName;
  }
}
