// Stand-in for the host: WSLCommandLineOptions, how a command is run inside a WSL distribution.
package com.intellij.execution.wsl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the few options that this stub's WSLDistribution.patchCommandLine reads; the IntelliJ
 * class has more, such as setExecuteCommandInShell.
 */
public final class WSLCommandLineOptions {
  private final List<String> myInitCommands = new ArrayList<>();
  private String myShellPath;
  private boolean myExecuteCommandInInteractiveShell;
  private String myRemoteWorkingDirectory;
  private boolean mySudo;

  public @NotNull WSLCommandLineOptions addInitCommand(@NotNull String command) {
    myInitCommands.add(command);
    return this;
  }

  public @NotNull List<String> getInitCommands() {
    return myInitCommands;
  }

  public @NotNull WSLCommandLineOptions setShellPath(@Nullable String shellPath) {
    myShellPath = shellPath;
    return this;
  }

  public @Nullable String getShellPath() {
    return myShellPath;
  }

  public @NotNull WSLCommandLineOptions setExecuteCommandInInteractiveShell(boolean value) {
    myExecuteCommandInInteractiveShell = value;
    return this;
  }

  public boolean isExecuteCommandInInteractiveShell() {
    return myExecuteCommandInInteractiveShell;
  }

  public @NotNull WSLCommandLineOptions setRemoteWorkingDirectory(@Nullable String directory) {
    myRemoteWorkingDirectory = directory;
    return this;
  }

  public @Nullable String getRemoteWorkingDirectory() {
    return myRemoteWorkingDirectory;
  }

  public @NotNull WSLCommandLineOptions setSudo(boolean sudo) {
    mySudo = sudo;
    return this;
  }

  public boolean isSudo() {
    return mySudo;
  }
}
