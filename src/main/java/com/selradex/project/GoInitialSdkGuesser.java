/*
 * Handles a project opened from a directory rather than through the wizard. It checks in the
 * background whether the module contains any Go file and, if so, schedules automatic SDK setup.
 * The scan runs on a pooled thread inside a smart-mode read action over the file name index. The
 * SDK initialization is then posted with invokeLater.
 */
package com.selradex.project;

import com.selradex.sdk.GoSdkUtil;
import com.selradex.stubs.index.GoIdFilter;
import com.selradex.util.GoUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectConfigurator;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;

final class GoInitialSdkGuesser implements DirectoryProjectConfigurator {
  @Override
  public boolean isEdtRequired() {
    // The heavy work below leaves the event thread on its own and returns to it only through
    // invokeLater.
    return false;
  }

  @Override
  public void configureProject(@NotNull Project project,
                               @NotNull VirtualFile baseDir,
                               @NotNull Ref<Module> moduleRef, boolean isProjectCreatedWithWizard) {
    if (isProjectCreatedWithWizard) return;
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      if (project.isDisposed()) return;
      // Waits until indexing finishes, because the file name index cannot be queried in dumb mode.
      DumbService.getInstance(project).runReadActionInSmartMode(() -> {
        final Module module = moduleRef.get();
        if (module.isDisposed()) return;
        // Stops at the first Go file name and schedules SDK initialization
        Processor<String> processor = newName -> {
          // Returning false ends the scan, so a module disposed mid-scan stops it early.
          if (module.isDisposed()) return false;
          if (newName.endsWith(".go")) {
            ApplicationManager.getApplication().invokeLater(() -> GoSdkUtil.automaticallyInitializeSdk(project, module));
            return false;
          }
          return true;
        };
        // The scope excludes libraries, so Go files in dependencies do not trigger SDK setup.
        FilenameIndex.processAllFileNames(processor, GoUtil.moduleScopeWithoutLibraries(project, module), GoIdFilter.getGoFilesFilter(project));
      });
    });
  }
}
