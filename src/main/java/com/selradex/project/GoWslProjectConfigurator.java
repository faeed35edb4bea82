/*
 * When a project is opened from a directory, checks whether that directory lies in a WSL
 * distribution, judged by its Windows UNC path. If it does and a module exists, the project is
 * configured for that distribution. Configuration fetches the GOPATH URLs inside WSL on a pooled
 * thread. It then moves to the UI thread, turns off the system-environment GOPATH, stores those
 * URLs as library roots and applies WSL build target settings to the module.
 */
package com.selradex.project;

import com.selradex.execution.GoWslUtil;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.execution.wsl.WslPath;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectConfigurator;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoWslProjectConfigurator implements DirectoryProjectConfigurator {
  @Override
  public boolean isEdtRequired() {
    // Returning false lets configureProject run off the event dispatch thread; the settings writes
    // are rescheduled onto it explicitly below.
    return false;
  }

  @Override
  public void configureProject(@NotNull Project project,
                               @NotNull VirtualFile baseDir,
                               @NotNull Ref<Module> moduleRef,
                               boolean isProjectCreatedWithWizard) {
    WSLDistribution wsl = WslPath.getDistributionByWindowsUncPath(baseDir.getPath());
    Module module = moduleRef.get();
    // Nothing happens for paths outside WSL or when no module was created.
    if (module != null && wsl != null) {
      configureProjectInWsl(project, module, wsl);
    }
  }

  public static void configureProjectInWsl(@NotNull Project project,
                                           @NotNull Module module,
                                           @NotNull WSLDistribution wsl) {
    // The GOPATH lookup in the distribution runs on a pooled thread, and only its result is handed
    // to invokeLater.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      List<String> goPathUrls = GoWslUtil.getGoPathUrls(wsl);
      ApplicationManager.getApplication().invokeLater(() -> {
        // The project or module may have been disposed while the lookup ran, so settings are
        // written only if both are still alive.
        if (!project.isDisposed() && !module.isDisposed()) {
          GoProjectLibrariesService.getInstance(project).setUseGoPathFromSystemEnvironment(false);
          GoProjectLibrariesService.getInstance(project).setLibraryRootUrls(goPathUrls);
          com.selradex.project.GoModuleSettings.getInstance(module).setBuildTargetSettings(GoWslUtil.getWslBuildTargetSettings());
        }
      });
    });
  }
}
