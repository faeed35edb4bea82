// Stand-in for the host: WSLDistribution, a Linux distribution of the Windows Subsystem for Linux; commands in it run through wsl.exe.
package com.intellij.execution.wsl;

import com.intellij.execution.CommandLineUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class WSLDistribution {
  static final String UNC_PREFIX = "\\\\wsl$\\";
  private static final int TIMEOUT_MS = 10_000;
  private final String myMsId;

  public WSLDistribution(@NotNull String msId) {
    myMsId = msId;
  }

  public @NotNull String getMsId() {
    return myMsId;
  }

  /** Runs the command in the distribution through wsl.exe and waits for it at most {@code timeout} ms. */
  public @NotNull ProcessOutput executeOnWsl(@NotNull List<String> command, @NotNull WSLCommandLineOptions options, int timeout,
                                             @Nullable ProgressIndicator indicator) throws ExecutionException {
    GeneralCommandLine commandLine = patchCommandLine(new GeneralCommandLine(command), null, options);
    return new CapturingProcessHandler(commandLine).runProcess(timeout);
  }

  /** The command line rewritten to run inside the distribution: through its shell, after the init commands. */
  public @NotNull GeneralCommandLine patchCommandLine(@NotNull GeneralCommandLine commandLine, @Nullable Project project,
                                                      @NotNull WSLCommandLineOptions options) {
    StringBuilder script = new StringBuilder();
    for (String init : options.getInitCommands()) {
      script.append(init).append(" && ");
    }
    if (options.getRemoteWorkingDirectory() != null) {
      script.append("cd ").append(CommandLineUtil.posixQuote(options.getRemoteWorkingDirectory())).append(" && ");
    }
    for (Map.Entry<String, String> entry : commandLine.getEnvironment().entrySet()) {
      script.append("export ").append(entry.getKey()).append('=').append(CommandLineUtil.posixQuote(entry.getValue())).append(" && ");
    }
    if (options.isSudo()) script.append("sudo ");
    List<String> parts = commandLine.getCommandLineList(null);
    for (int i = 0; i < parts.size(); i++) {
      if (i > 0) script.append(' ');
      script.append(CommandLineUtil.posixQuote(parts.get(i)));
    }
    String shell = options.getShellPath() != null ? options.getShellPath() : "/bin/sh";
    List<String> wsl = new ArrayList<>(List.of("wsl.exe", "--distribution", myMsId, "--exec", shell));
    if (options.isExecuteCommandInInteractiveShell()) wsl.add("-i");
    wsl.add("-c");
    wsl.add(script.toString());
    return new GeneralCommandLine(wsl).withCharset(commandLine.getCharset());
  }

  private @Nullable String runForOneLine(@NotNull String... command) {
    try {
      ProcessOutput output = executeOnWsl(List.of(command), new WSLCommandLineOptions(), TIMEOUT_MS, null);
      if (output.getExitCode() != 0) return null;
      String text = output.getStdout().trim();
      return text.isEmpty() ? null : text;
    }
    catch (ExecutionException e) {
      return null;
    }
  }

  /** The distribution's environment, as printed by {@code env}; empty if it cannot be read. */
  public @NotNull Map<String, String> getEnvironment() {
    Map<String, String> result = new LinkedHashMap<>();
    String text = runForOneLine("env");
    if (text != null) {
      for (String line : text.split("\n")) {
        int eq = line.indexOf('=');
        if (eq > 0) result.put(line.substring(0, eq), line.substring(eq + 1));
      }
    }
    return result;
  }

  public @Nullable String getEnvironmentVariable(@NotNull String name) {
    return runForOneLine("printenv", name);
  }

  public @Nullable String getUserHome() {
    return getEnvironmentVariable("HOME");
  }

  public @NotNull String getShellPath() {
    return Objects.requireNonNullElse(getEnvironmentVariable("SHELL"), "/bin/sh");
  }

  /** The first IP address of the distribution, from {@code hostname -I}. */
  public @Nullable String getWslIp() {
    String text = runForOneLine("hostname", "-I");
    return text != null ? text.split("\\s+")[0] : null;
  }

  /** 2 when the distribution runs in a virtual machine (its kernel says WSL2), else 1. */
  public int getVersion() {
    String kernel = runForOneLine("uname", "-r");
    return kernel != null && kernel.toLowerCase().contains("microsoft-standard") ? 2 : 1;
  }

  /** The Linux path of a Windows path: drives under /mnt, this distribution's UNC paths at its root. */
  public @Nullable String getWslPath(@NotNull String windowsPath) {
    WslPath wslPath = WslPath.parseWindowsUncPath(windowsPath);
    if (wslPath != null) return wslPath.getDistributionId().equalsIgnoreCase(myMsId) ? wslPath.getLinuxPath() : null;
    if (windowsPath.length() >= 2 && windowsPath.charAt(1) == ':' && Character.isLetter(windowsPath.charAt(0))) {
      return "/mnt/" + Character.toLowerCase(windowsPath.charAt(0)) + windowsPath.substring(2).replace('\\', '/');
    }
    return null;
  }

  /** The Windows path of a Linux path: /mnt drives as drive letters, anything else under this distribution's UNC root. */
  public @NotNull String getWindowsPath(@NotNull String wslPath) {
    if (wslPath.startsWith("/mnt/") && wslPath.length() >= 6 && (wslPath.length() == 6 || wslPath.charAt(6) == '/')) {
      return Character.toUpperCase(wslPath.charAt(5)) + ":" + (wslPath.length() > 6 ? wslPath.substring(6).replace('/', '\\') : "\\");
    }
    return getUNCRootPath() + wslPath.replace('/', '\\');
  }

  public @NotNull String getUNCRootPath() {
    return UNC_PREFIX + myMsId;
  }

  public @Nullable VirtualFile getUNCRootVirtualFile(boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByPath(getUNCRootPath());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof WSLDistribution && myMsId.equals(((WSLDistribution)o).myMsId);
  }

  @Override
  public int hashCode() {
    return myMsId.hashCode();
  }

  @Override
  public String toString() {
    return myMsId;
  }
}
