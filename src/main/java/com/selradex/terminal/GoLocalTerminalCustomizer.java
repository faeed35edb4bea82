/*
 * Prepares the IDE's local terminal for Go work by choosing its start folder and adding Go
 * environment variables and Go bin directories to PATH before the shell launches. When the project
 * has exactly one module, that module drives both the folder choice and the SDK lookup; otherwise
 * the defaults apply. For a WSL shell on Windows it also rebuilds the launch command so PATH
 * inside the distribution gets the converted bin directories, and it sets WSLENV so the Go
 * variables cross into it.
 */
package com.selradex.terminal;

import com.selradex.GoConstants;
import com.selradex.GoEnvironmentUtil;
import com.selradex.GoOsManager;
import com.selradex.execution.GoWslUtil;
import com.selradex.execution.extension.GoExecutorExtension;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.intellij.execution.CommandLineUtil;
import com.intellij.execution.Platform;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.wsl.WSLCommandLineOptions;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.EnvironmentUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.terminal.LocalTerminalCustomizer;

public class GoLocalTerminalCustomizer extends LocalTerminalCustomizer {
  private static final Logger LOG = Logger.getInstance(GoLocalTerminalCustomizer.class);
  /**
   * getWslEnv leaves any key starting with this prefix out of WSLENV.
   */
  @NonNls private static final String INTELLIJ_FORCE_SET_PREFIX = "_INTELLIJ_FORCE_SET_";
  @NonNls private static final String INTELLIJ_FORCE_PREPEND_PREFIX = "_INTELLIJ_FORCE_PREPEND_";

  @Override
  @Nullable
  protected String getDefaultFolder(@NotNull Project project) {
    Module m = singleModule(project);
    if (m != null) {
      VirtualFile[] roots = ModuleRootManager.getInstance(m).getContentRoots();
      // Only a single content root is unambiguous; with none or several, the default folder is
      // used.
      if (roots.length == 1) {
        return roots[0].getPath();
      }
    }
    return super.getDefaultFolder(project);
  }

  public String[] customizeCommandAndEnvironment(@NotNull Project project, String[] command, @NotNull Map<String, String> envs) {
    Module m = singleModule(project);
    Map<String, String> goSpecificEnvironment = GoExecutorExtension.getGoSpecificEnvironment(project, m, envs);
    // Each Go variable is written twice with the same value, e.g. GOPATH and
    // _INTELLIJ_FORCE_SET_GOPATH.
    for (Map.Entry<String, String> entry : goSpecificEnvironment.entrySet()) {
      envs.put(entry.getKey(), entry.getValue());
      envs.put(INTELLIJ_FORCE_SET_PREFIX + entry.getKey(), entry.getValue());
    }

    // An empty list leaves PATH untouched; the trailing separator lets the list join directly onto
    // the existing PATH value.
    String goPathBinList = GoExecutorExtension.getGoSpecificPathVariable(project, null);
    if (!goPathBinList.isEmpty()) {
      envs.put(INTELLIJ_FORCE_PREPEND_PREFIX + "PATH", goPathBinList + File.pathSeparator);

      // On Windows the combined PATH is also written directly, using the name and value pair that
      // prependPathEntry builds from the IDE's own environment.
      if (GoOsManager.isWindows()) {
        Couple<String> goPathBinListSeparatorPath = GoEnvironmentUtil.prependPathEntry(goPathBinList, EnvironmentUtil.getEnvironmentMap());
        envs.put(goPathBinListSeparatorPath.first, goPathBinListSeparatorPath.second);
      }
    }

    List<String> updatedCommand = null;
    String exe = ArrayUtil.getFirstElement(command);
    // Matches only a bare wsl or wsl.exe as the first element, so a full path to the executable
    // takes the non-WSL route.
    if (GoOsManager.isWindows() && ("wsl".equals(exe) || "wsl.exe".equals(exe))) {
      GoSdk sdk = GoSdkService.getInstance(project).getSdk(m);
      WSLDistribution wsl = GoWslUtil.getWsl(sdk);
      if (wsl != null) {
        String wslPath = wsl.getEnvironmentVariable("PATH");
        if (StringUtil.isNotEmpty(wslPath) && !goPathBinList.isEmpty()) {
          // Splits the Windows list on ';', converts each directory to its WSL path and joins with
          // ':', e.g. "A;B" becomes wslPath(A) + ":" + wslPath(B).
          String goBinPrefix = StringUtil.split(goPathBinList, String.valueOf(Platform.WINDOWS.pathSeparator))
                                         .stream()
                                         .map((String it) -> wsl.getWslPath(it))
                                         .collect(Collectors.joining(String.valueOf(Platform.UNIX.pathSeparator)));
          WSLCommandLineOptions options = new WSLCommandLineOptions();
          // Runs inside the distribution's interactive shell, putting the converted directories
          // ahead of the existing $PATH.
          options.addInitCommand("export PATH=\"" + CommandLineUtil.posixQuote(goBinPrefix) + ":$PATH\"");
          options.setShellPath(wsl.getShellPath());
          options.setExecuteCommandInInteractiveShell(true);
          // If building the command throws, only a warning is logged and the original command is
          // returned, so the terminal still opens without the PATH change.
          try {
            List<String> shellCommand = EnvironmentUtil
              .buildShellProcessCommand(wsl.getShellPath(), true, false, false);
            GeneralCommandLine commandLine = wsl.patchCommandLine(new GeneralCommandLine(shellCommand), null, options);
            updatedCommand = commandLine.getCommandLineList(null);
          }
          catch (Exception e) {
            LOG.warn("Failed to prepend go bin directories to wsl path", e);
          }
        }
        // Set whenever a distribution is found, even when the PATH rewrite was skipped or failed.
        envs.put("WSLENV", getWslEnv(goSpecificEnvironment));
      }
    }
    return updatedCommand != null ? ArrayUtil.toStringArray(updatedCommand) : command;
  }

  /**
   * Builds the WSLENV list: path-list variables get /p, GOPATH gets /l, others pass unchanged,
   * e.g. {GOPATH, GOOS} gives "GOPATH/l:GOOS" in map iteration order; returns null when no entries
   * remain.
   */
  @Nullable
  private static String getWslEnv(@NotNull Map<String, String> envs) {
    List<String> wslEnvEntries = new ArrayList<>();
    for (Map.Entry<String, String> entry : envs.entrySet()) {
      String name = entry.getKey();
      if (!name.startsWith(INTELLIJ_FORCE_SET_PREFIX)) {
        if (GoConstants.GO_ENV_VARS_WITH_PATH.contains(name)) {
          wslEnvEntries.add(name + "/p");
        }
        else if ("GOPATH".equals(name)) {
          wslEnvEntries.add(name + "/l");
        }
        else {
          wslEnvEntries.add(name);
        }
      }
    }
    return StringUtil.nullize(StringUtil.join(wslEnvEntries, ":"));
  }

  /**
   * Returns the project's only module, or null when it has none or several.
   */
  @Nullable
  private static Module singleModule(@NotNull Project project) {
    Module[] modules = ModuleManager.getInstance(project).getModules();
    return modules.length == 1 ? modules[0] : null;
  }
}
