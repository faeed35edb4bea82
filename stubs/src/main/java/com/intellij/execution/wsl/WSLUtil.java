// Stand-in for the host: WSLUtil, the WSL distributions installed (only on Windows, listed by wsl.exe).
package com.intellij.execution.wsl;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import org.jetbrains.annotations.NotNull;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class WSLUtil {
  private WSLUtil() {
  }

  public static @NotNull List<WSLDistribution> getAvailableDistributions() {
    List<WSLDistribution> result = new ArrayList<>();
    if (java.io.File.separatorChar != '\\') return result;
    try {
      GeneralCommandLine commandLine = new GeneralCommandLine("wsl.exe", "--list", "--quiet").withCharset(StandardCharsets.UTF_16LE);
      // Starts wsl.exe and waits up to 10 s on every call; the IntelliJ class returns
      // WslDistributionManager's cached list instead.
      ProcessOutput output = new CapturingProcessHandler(commandLine).runProcess(10_000);
      if (output.getExitCode() != 0) return result;
      for (String line : output.getStdout().split("\r?\n")) {
        String name = line.trim();
        if (!name.isEmpty()) result.add(new WSLDistribution(name));
      }
    }
    catch (Exception ignored) {
      // no WSL
    }
    return result;
  }
}
