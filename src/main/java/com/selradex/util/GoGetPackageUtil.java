/*
 * Fetches Go packages and tools for a project by running `go install` or `go get` through
 * GoExecutor. Both public goGetPackage and installTool entry points lead into the private
 * goGetPackage. That method picks the subcommand, splits an optional "@version" suffix, and runs
 * the command with progress inside an undo-transparent action. When it finishes, the virtual file
 * system is refreshed, along with the GOPATH bin directories for tool installs. addDependency
 * works separately: it runs `go get -d -v` in a given working directory and passes a null module.
 */
package com.selradex.util;

import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.ObjectUtils;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoGetPackageUtil {
  public static void installTool(@NotNull Project project,
                                 @Nullable Module module,
                                 @NotNull String importPathWithVersion) {
    GoSdk sdk = GoSdkService.getInstance(project).getSdk(module);
    // Lets the SDK decide whether `go install` is used instead of `go get`.
    installTool(project, module, importPathWithVersion, sdk.prefersInstallOverGet());
  }

  public static void installTool(@NotNull Project project,
                                 @Nullable Module module,
                                 @NotNull String importPathWithVersion,
                                 boolean useInstallCommand) {
    // Tool installs run in the foreground, set GO111MODULE=off when `get` is used, and refresh the
    // bin directories so the new binary becomes visible.
    goGetPackage(project, module, importPathWithVersion, false, true, true, useInstallCommand);
  }

  public static void goGetPackage(@NotNull Project project, @Nullable Module module, @NotNull String packageImportPath) {
    // A plain package fetch runs in the background with `get`, keeps module mode unchanged, and
    // skips the bin refresh.
    goGetPackage(project, module, packageImportPath, true, false, false, false);
  }

  private static void goGetPackage(@NotNull Project project,
                                   @Nullable Module module,
                                   @NlsSafe @NotNull String importPathWithVersion,
                                   boolean startInBackground,
                                   boolean disableGoModules,
                                   boolean refreshGoBinDirs,
                                   boolean useInstallCommand) {
    GoSdk sdk = GoSdkService.getInstance(project).getSdk(module);
    // With an invalid SDK nothing runs and no notification is shown.
    if (!sdk.isValid()) return;

    String packageImportPath = StringUtil.substringBeforeLast(importPathWithVersion, "@");
    String versionQuery = ObjectUtils.notNull(StringUtil.substringAfterLast(importPathWithVersion, "@"), "latest");

    String[] args = useInstallCommand
                    ? new String[]{"install", packageImportPath + "@" + versionQuery}
                    : new String[]{"get", "-t", "-v", packageImportPath + "/..."};

    CommandProcessor.getInstance().runUndoTransparentAction(() -> {
      @NlsSafe String presentableName = "go " + String.join(" ", args);
      GoExecutor executor = GoExecutor.in(project, module).disablePty().withPresentableName(presentableName).withParameters(args)
        .withPrintingOutputAsStatus().showNotifications(false, true);

      // The module switch only affects the `get` form; `install` keeps the inherited environment.
      if (disableGoModules && !useInstallCommand) {
        executor.withExtraEnvironment(Collections.singletonMap("GO111MODULE", "off"));
      }

      executor.executeWithProgress(startInBackground, true, result -> {
        VirtualFileManager.getInstance().asyncRefresh(null);
        // The bin directories are refreshed synchronously inside a write action, after the
        // asynchronous refresh of the whole file system has been started.
        if (refreshGoBinDirs) {
          Collection<VirtualFile> binDirs = GoSdkUtil.getGoPathBins(project, module, false);
          WriteAction.run(() -> {
            for (VirtualFile binDir : binDirs) {
              binDir.refresh(false, false);
            }
          });
        }
      });
    });
  }

  public static void addDependency(@NotNull String importPath, @NotNull Project project, @Nullable String workDirectory) {
    Module module = null;
    // getSdk receives a null module here, and GoExecutor.in below does as well.
    GoSdk sdk = GoSdkService.getInstance(project).getSdk(module);
    if (!sdk.isValid()) return;

    CommandProcessor.getInstance().runUndoTransparentAction(() -> {
      @NlsSafe String presentableName = "go get " + importPath;
      // The -d flag makes `go get` download only. The work directory passed to withWorkDirectory
      // may be null.
      GoExecutor executor = GoExecutor.in(project, module).disablePty()
        .withPresentableName(presentableName)
        .withParameters("get", "-d", "-v", importPath)
        .withWorkDirectory(workDirectory)
        .withPrintingOutputAsStatus()
        .showNotifications(false, true);

      // Runs in the background and then refreshes only the virtual file system, with no refresh of
      // the bin directories.
      executor.executeWithProgress(true, true, result -> VirtualFileManager.getInstance().asyncRefresh(null));
    });
  }
}
