/*
 * Runs `go mod tidy` or `go mod vendor` in a Go module's root directory as a quick fix, then
 * refreshes files and reschedules dependency updates. The instance `applyFix` finds the IDE module
 * from the problem element and hands off to the static `applyFix`, which other callers can also
 * use directly. The static path saves all documents and turns import optimization off while the go
 * tool runs. Its completion callback turns import optimization back on before calling
 * `syncModules`. When no command is fixed, vendoring is chosen only if the module is in vendoring
 * mode and has a `vendor` directory.
 */
package com.selradex.vgo.mod.quickfix;

import com.selradex.codeInsight.imports.GoImportOptimizer;
import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoExecutor;
import com.selradex.util.GoUtil;
import com.selradex.vgo.VgoIntegrationManager;
import com.selradex.vgo.VgoStatusTracker;
import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.project.VgoModule;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;

import java.util.Collections;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoSyncDependencyFix implements HighPriorityAction, LocalQuickFix {
  /**
   * An explicit command choice; its presentable name is also shown as the fix's name.
   */
  public enum Command {
    TIDY("go mod tidy"),
    VENDOR("go mod vendor");

    @NotNull
    @NlsSafe
    private final String myPresentableName;

    Command(@NotNull String presentableName) {
      myPresentableName = presentableName;
    }

    @NotNull
    @NlsSafe
    public String getPresentableName() {
      return myPresentableName;
    }
  }

  @NotNull private final VgoModule myVgoModule;
  /**
   * Null means tidy or vendor is decided when the fix is applied, through `shouldUpdateVendor`.
   */
  @Nullable private final Command myCommand;

  public VgoSyncDependencyFix(@NotNull VgoModule vgoModule) {
    this(vgoModule, null);
  }

  public VgoSyncDependencyFix(@NotNull VgoModule module, @Nullable Command command) {
    myVgoModule = module;
    myCommand = command;
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getName() {
    // With a fixed command the label is the literal go command text; otherwise it is a bundle
    // message that includes the module's import path.
    if (myCommand != null) {
      return myCommand.getPresentableName();
    }
    return GoBundle.message("go.settings.modules.sync.dependencies.fix.text", myVgoModule.getImportPath());
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    return GoBundle.message("go.settings.modules.sync.dependencies.fix.family.name");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    if (project.isDisposed()) {
      return;
    }
    PsiElement element = descriptor.getPsiElement();
    // A missing or invalidated element means the problem no longer applies, so nothing runs.
    if (element == null || !element.isValid()) return;

    // The module may be null; it is passed on unchanged to the SDK lookup, the executor and the
    // refresh logic.
    applyFix(project,
             GoUtil.module(element),
             myVgoModule.getRoot(),
             getName(),
             myCommand);
  }

  public static void applyFix(@NotNull Project project,
                              @Nullable Module module,
                              @NotNull VirtualFile moduleRoot,
                              @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String presentableName,
                              @Nullable Command command) {
    if (!moduleRoot.isValid()) {
      return;
    }
    // The SDK is looked up for the given module, and an invalid SDK stops the fix before any state
    // changes.
    GoSdk sdk = GoSdkService.getInstance(project).getSdk(module);
    if (!sdk.isValid()) {
      return;
    }
    GoImportOptimizer.disableImportOptimization();
    // Unsaved editor changes are written to disk first, so the go tool reads the current go.mod
    // and sources.
    FileDocumentManager.getInstance().saveAllDocuments();
    CommandProcessor.getInstance().runUndoTransparentAction(() -> {
      // A fixed command wins: TIDY gives false even in vendoring mode, and VENDOR gives true. A
      // null command checks the project.
      boolean shouldUpdateVendor = command != null
                                   ? command == Command.VENDOR
                                   : shouldUpdateVendor(project, module, moduleRoot);
      // Runs `go mod vendor` or `go mod tidy` with the module root as working directory, showing
      // progress.
      GoExecutor.in(project, module)
        .withPresentableName(presentableName)
        .withParameters("mod", shouldUpdateVendor ? "vendor" : "tidy")
        .withWorkDirectory(moduleRoot.getPath())
        .showNotifications(false, true)
        .disablePty()
        .withPrintingOutputAsStatus().executeWithProgress(true, true, result -> {
        // The result is not inspected, so optimization is restored and syncing runs whatever the
        // command's outcome.
        GoImportOptimizer.enableImportOptimization();
        syncModules(project, module, moduleRoot, shouldUpdateVendor);
      });
    });
  }

  public static boolean shouldUpdateVendor(@NotNull Project project, @Nullable Module module, @NotNull VirtualFile root) {
    // All three conditions must hold; a null module always gives false.
    return module != null && VgoUtil.isVendoringMode(project, module) && root.findChild("vendor") != null;
  }

  public static void syncModules(@NotNull Project project,
                                 @Nullable Module module,
                                 @NotNull VirtualFile root,
                                 boolean shouldUpdateVendor) {
    // After vendoring, only the vendor directory is refreshed recursively and dependency tracking
    // is skipped. If that directory is gone, this falls through to the go.mod path.
    if (shouldUpdateVendor) {
      VirtualFile vendor = root.findChild("vendor");
      if (vendor != null && vendor.isValid()) {
        VfsUtil.markDirtyAndRefresh(true, true, true, vendor);
        return;
      }
    }
    VirtualFileManager.getInstance().asyncRefresh(() -> {
      // The refresh finishes later, so disposal is checked again inside the callback.
      if (!project.isDisposed() && (module == null || !module.isDisposed())) {
        VgoStatusTracker synchronizer = VgoIntegrationManager.getInstance(project).getTracker(module);
        if (synchronizer == null) return;
        VirtualFile goMod = root.findChild("go.mod");
        if (goMod == null) return;
        // Only go.mod is queued for a dependency update, and only when the module has a tracker.
        synchronizer.scheduleUpdatingDependencies(Collections.singletonList(goMod));
      }
    });
  }
}
