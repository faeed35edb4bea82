/*
 * Detects Go projects managed by dep and runs its status, init and ensure commands through
 * GoExecutor. A directory is a dep project root only when it holds both Gopkg.lock and Gopkg.toml.
 * That is checked first against two parent-name indexes and then against the directory's real
 * children, and parent lookups climb from a file to the first such root. Each command runs in the
 * root with the configured executable and reports output to a private listener that flags stderr
 * errors and the ensure hint. Afterwards the affected virtual files are refreshed, and a failed
 * init raises a sticky notification whose action reopens settings and retries.
 */
package com.selradex.dep;

import com.selradex.GoNotifications;
import com.selradex.dep.configuration.GoDepConfigurable;
import com.selradex.i18n.GoBundle;
import com.selradex.index.GoFileParentsIndex;
import com.selradex.util.GoExecutor;
import com.selradex.util.GoHistoryProcessListener;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Consumer;
import com.intellij.util.indexing.ID;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoDepUtil {
  public static final String GOPKG_TOML_FILE_NAME = "Gopkg.toml";
  public static final String GOPKG_LOCK_FILE_NAME = "Gopkg.lock";

  @NlsSafe
  private static final String DEP_STATUS = "dep status";
  @NlsSafe
  private static final String DEP_INIT = "dep init";
  @NlsSafe
  private static final String DEP_ENSURE = "dep ensure";

  public static boolean isTomlFile(@Nullable VirtualFile file) {
    return file != null && !file.isDirectory() && GOPKG_TOML_FILE_NAME.equals(file.getName());
  }

  public static boolean isLockFile(@Nullable VirtualFile file) {
    return file != null && !file.isDirectory() && GOPKG_LOCK_FILE_NAME.equals(file.getName());
  }

  @Contract("_, null -> false")
  public static boolean isDepProjectRoot(@NotNull Module module, @Nullable VirtualFile directory) {
    // Vendored directories are rejected first, so a dep project copied under vendor is never
    // reported as a root of its own.
    if (directory == null || !directory.isDirectory() || GoVendoringUtil.isVendoredFile(directory, module)) return false;

    GlobalSearchScope scope = module.getModuleContentScope();

    // The indexes are keyed only by the parent directory's name, so they act as a cheap filter: if
    // two directories are named "app" and only one holds Gopkg.lock, both pass here, and the
    // findChild checks below tell them apart.
    boolean mayHaveLockFile = GoFileParentsIndex.contains(GoDepLockFileParentsIndex.NAME, directory.getName(), scope);
    if (!mayHaveLockFile) return false;

    boolean mayHaveTomlFile = GoFileParentsIndex.contains(GoDepTomlFileParentsIndex.NAME, directory.getName(), scope);
    if (!mayHaveTomlFile) return false;

    VirtualFile lockFile = directory.findChild(GOPKG_LOCK_FILE_NAME);
    // A child that is a directory named Gopkg.lock does not count.
    if (lockFile == null || lockFile.isDirectory()) return false;

    VirtualFile tomlFile = directory.findChild(GOPKG_TOML_FILE_NAME);
    return tomlFile != null && !tomlFile.isDirectory();
  }

  @Contract("_, null -> false")
  public static boolean isFromDepProject(@NotNull Module module, @Nullable VirtualFile file) {
    return findParentDepProjectRoot(module, file) != null;
  }

  @Contract("_, null -> null")
  public static VirtualFile findParentDepProjectRoot(@NotNull Module module, @Nullable VirtualFile file) {
    VirtualFile parent = file;
    // The walk starts at the file itself, so passing a root directory returns that directory; it
    // ends with null once getParent yields null above the file system root.
    while (parent != null) {
      if (isDepProjectRoot(module, parent)) return parent;
      parent = parent.getParent();
    }
    return null;
  }

  public static void checkDepEnsureNeeded(@NotNull Module module,
                                          @NotNull VirtualFile depProjectRoot,
                                          @NotNull Consumer<? super Boolean> callback) {
    // Kept in a local so the completion callback can read its ensure flag after the process has
    // finished.
    GoDepHistoryListener depStatusOutputListener = new GoDepHistoryListener();

    // The callback ignores the execution result and gets true only if the status output contained
    // the "Run `dep ensure`" hint, so a failed run without that hint reports false.
    GoExecutor.in(module.getProject(), null)
      .disablePty()
      .withPresentableName(presentableName(DEP_STATUS, depProjectRoot.getName()))
      .withExePath(GoDepProjectSettings.getInstance(module.getProject()).getExecutablePath())
      .withParameters("status")
      .withWorkDirectory(depProjectRoot.getPath())
      .showNotifications(false, false)
      .executeWithProgress(true, true, depStatusOutputListener, depCommandKey(depProjectRoot.getName()),
                           (isOk) -> callback.consume(depStatusOutputListener.isDepEnsureNeeded()));
  }

  public static void initContentRoots(@NotNull Module module) {
    // One dep init is started per content root, each launched separately.
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      depInit(module, root);
    }
  }

  private static void depInit(@NotNull Module module, @NotNull VirtualFile directory) {
    CommandProcessor.getInstance().runUndoTransparentAction(() -> GoExecutor.in(module.getProject(), module)
      .disablePty()
      .withPresentableName(presentableName(DEP_INIT, directory.getName()))
      .withExePath(GoDepProjectSettings.getInstance(module.getProject()).getExecutablePath())
      .withParameters("init")
      .withWorkDirectory(directory.getPath())
      .showNotifications(false, true)
      .executeWithProgress(true, true, new GoDepHistoryListener(), depCommandKey(directory.getName()), (result) -> {
        // The directory is refreshed recursively whatever the result, so any files init managed to
        // create become visible even when it failed.
        directory.refresh(true, true);
        if (result.status != GoExecutor.ExecutionResult.Status.SUCCEEDED) {
          notifyUserAboutInitFailure(module, directory);
        }
      }));
  }

  private static void notifyUserAboutInitFailure(@NotNull Module module, @NotNull VirtualFile directory) {
    Project project = module.getProject();
    Notification notification = GoNotifications
      .getToolsIntegrationStickyGroup()
      .createNotification(GoBundle.message("go.notification.dep.init.failed.title"), NotificationType.ERROR)
      .addAction(new NotificationAction(GoBundle.message("go.notification.dep.init.failed.configure.dep.action.text")) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
          // editConfigurable reports whether the dialog was accepted; on cancel the notification
          // stays open for another try.
          boolean accepted = ShowSettingsUtil.getInstance().editConfigurable(project, new GoDepConfigurable(project, true));
          if (accepted) {
            // Init is retried only if integration is still enabled after the edit, but the
            // notification expires on any accepted dialog.
            if (GoDepProjectSettings.getInstance(project).isIntegrationEnabled()) {
              depInit(module, directory);
            }
            notification.expire();
          }
        }

      });

    notification.notify(project);
  }

  public static void depEnsure(@NotNull Project project, @NotNull VirtualFile depProjectRoot) {
    // dep reads Gopkg.toml and sources from disk, so unsaved editor changes are written first to
    // be seen by ensure.
    FileDocumentManager.getInstance().saveAllDocuments();

    CommandProcessor.getInstance().runUndoTransparentAction(() -> GoExecutor.in(project, null)
      .disablePty()
      .withPresentableName(presentableName(DEP_ENSURE, depProjectRoot.getName()))
      .withExePath(GoDepProjectSettings.getInstance(project).getExecutablePath())
      .withParameters("ensure")
      .withWorkDirectory(depProjectRoot.getPath())
      .showNotifications(false, true)
      .executeWithProgress(true, true, new GoDepHistoryListener(), depCommandKey(depProjectRoot.getName()),
                           (result) -> refresh(depProjectRoot)));
  }

  private static void refresh(@NotNull VirtualFile depProjectRoot) {
    VirtualFile vendor = depProjectRoot.findChild("vendor");
    VirtualFile lockFile = depProjectRoot.findChild(GOPKG_LOCK_FILE_NAME);
    // When both vendor and the lock file already exist, only those two are refreshed. Otherwise
    // the whole root is refreshed, so a newly created vendor directory or lock file is picked up.
    if (vendor != null && vendor.isValid() && lockFile != null && lockFile.isValid()) {
      VfsUtil.markDirtyAndRefresh(true, true, true, vendor);
      VfsUtil.markDirtyAndRefresh(true, true, true, lockFile);
    }
    else {
      VfsUtil.markDirtyAndRefresh(true, true, true, depProjectRoot);
    }
  }

  @NotNull
  private static String presentableName(@NotNull String command, @NotNull String target) {
    // For example "dep ensure" and "myproj" give "dep ensure (myproj)".
    return String.format("%s (%s)", command, target);
  }

  @NotNull
  private static String depCommandKey(@NotNull String target) {
    // The key depends only on the directory name, so roots at a/app and b/app both give
    // "dep.command.executor.key.app".
    return "dep.command.executor.key." + target;
  }

  private static class GoDepHistoryListener extends GoHistoryProcessListener {
    /**
     * Volatile so values written from the output callback are visible to whichever thread reads
     * them once the process ends.
     */
    private volatile boolean hasNonLockfileWaitErrors;
    private volatile boolean depEnsureNeeded;

    @Override
    public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
      super.onTextAvailable(event, outputType);
      String text = event.getText();
      // Each output chunk is checked on its own, and one stderr chunk without the lockfile-wait
      // message sets the flag for the rest of the run.
      if (outputType == ProcessOutputTypes.STDERR && text != null && !text.contains("waiting for lockfile")) {
        hasNonLockfileWaitErrors = true;
      }
      // The hint is detected on any output stream, not just stderr.
      if (text != null && text.contains("Run `dep ensure`")) {
        depEnsureNeeded = true;
      }
    }

    // A hint to run `dep ensure` is not treated as an error.
    @Override
    public boolean hasErrorsToOutput(boolean isZeroExitCode) {
      // Example: a nonzero exit with the hint gives false; a zero exit whose only stderr is
      // "waiting for lockfile" gives false; a zero exit with other stderr text gives true.
      return !depEnsureNeeded && (hasNonLockfileWaitErrors || !isZeroExitCode);
    }

    public boolean isDepEnsureNeeded() {
      return depEnsureNeeded;
    }
  }

  public static class GoDepLockFileParentsIndex extends GoFileParentsIndex {
    /**
     * Index ID read by isDepProjectRoot; its entries are names of directories that contain
     * Gopkg.lock.
     */
    public static final ID<String, Void> NAME = ID.create("go.dep.lock.parent");

    public GoDepLockFileParentsIndex() {
      super(NAME, GOPKG_LOCK_FILE_NAME);
    }
  }

  public static class GoDepTomlFileParentsIndex extends GoFileParentsIndex {
    /**
     * Index ID read by isDepProjectRoot; its entries are names of directories that contain
     * Gopkg.toml.
     */
    public static final ID<String, Void> NAME = ID.create("go.dep.toml.parent");

    public GoDepTomlFileParentsIndex() {
      super(NAME, GOPKG_TOML_FILE_NAME);
    }
  }
}
