/*
 * Configures a project in the background after it opens. runActivity migrates import settings
 * right away and defers the rest until the project is opened: enabling Go support for a single
 * module, listening for new Go files and vendor directories, watching SDK bootstrap files for
 * version changes, and showing GOPATH and vendoring notifications. It also schedules a
 * format-on-save advert, reloads the SDK list off the UI thread and applies one-time settings
 * changes. runOnceFor and runOnceForApplication keep boolean flags in PropertiesComponent, so a
 * step whose flag is already true is skipped.
 */
package com.selradex.project;

import com.selradex.GoFileType;
import com.selradex.GoLibrariesUtil;
import com.selradex.GoNotifications;
import com.selradex.GoOsManager;
import com.selradex.GoPluginDisposable;
import com.selradex.codeInsight.imports.GoImportsSettingsStorage;
import com.selradex.configuration.GoLibrariesConfigurableProvider;
import com.selradex.formatter.service.GoFmtFormattingService;
import com.selradex.formatter.settings.GoCodeStyleSettings;
import com.selradex.formatter.settings.GoFormatOnSaveAdvertiser;
import com.selradex.psi.GoFile;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.sdk.combobox.GoSdkList;
import com.selradex.statistics.errors.GoStatisticsWhiteListsService;
import com.selradex.util.GoUtil;
import com.intellij.application.options.CodeStyle;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemProjectTrackerSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.util.ProgressIndicatorUtils;
import com.intellij.openapi.progress.util.ReadTask;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTreeChangeAdapter;
import com.intellij.psi.PsiTreeChangeEvent;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.PlatformUtils;
import com.intellij.util.ThreeState;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.concurrency.NonUrgentExecutor;
import com.intellij.util.concurrency.annotations.RequiresReadLock;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.i18n.GoBundle.message;

public final class GoPluginInitialConfigurator implements StartupActivity.Background {
  /**
   * Keys used as boolean flags by runOnceFor. The vendoring, go-list and formatter keys are stored
   * per project. The GOPATH and pty keys are stored application-wide.
   */
  private static final String GO_VENDORING_NOTIFICATION_HAD_BEEN_SHOWN = "go.vendoring.notification.had.been.shown";
  private static final String GO_LIBRARIES_NOTIFICATION_HAD_BEEN_SHOWN = "go.libraries.notification.had.been.shown";
  private static final String GO_MODULES_GO_LIST_ON_ANY_CHANGES_WAS_SET = "go.modules.go.list.on.any.changes.was.set";
  private static final String GO_FORMATTER_SETTINGS_WERE_CHECKED = "go.formatter.settings.were.checked";
  private static final String DISABLED_PTY_ON_WINDOWS = "go.disabled.pty.on.windows";
  private static final String DISABLED_PTY_ON_WINDOWS_AGAIN = "go.disabled.pty.on.windows.again";
  private static final String ENABLED_PTY_ON_WINDOWS = "go.enabled.pty.on.windows";

  /**
   * Reacts to PSI additions. A new Go file triggers automatic SDK initialization for its module on
   * the UI thread. A new directory named vendor triggers the vendoring notification through the
   * non-urgent executor, off the UI thread.
   */
  private static class GoFileAddingListener extends PsiTreeChangeAdapter {
    @Override
    public void childAdded(@NotNull PsiTreeChangeEvent event) {
      PsiElement element = event.getChild();
      if (element instanceof GoFile) {
        Project project = element.getProject();
        // The project and module are resolved while the event is handled, and the deferred lambdas
        // capture these values.
        Module module = GoUtil.module(element);
        ApplicationManager.getApplication().invokeLater(() -> {
          GoSdkUtil.automaticallyInitializeSdk(project, module);
        });
      }
      if (element instanceof PsiDirectory && "vendor".equals(((PsiDirectory)element).getName())) {
        Project project = element.getProject();
        Module module = GoUtil.module(element);
        NonUrgentExecutor.getInstance().execute(() -> showVendoringNotification(project, module));
      }
    }
  }

  @Override
  public void runActivity(@NotNull Project project) {
    // Startup can overlap with closing, and a disposed project gets no configuration at all.
    if (project.isDisposed()) return;

    migrateGoImportsSettings(project);

    // Work that needs a fully opened project. The listener's parent disposable is
    // GoPluginDisposable, so it is removed together with that disposable.
    StartupManager.getInstance(project).runAfterOpened(() -> {
      enableGoSupportInSingleModule(project);

      GoFileAddingListener addingListener = new GoFileAddingListener();
      PsiManager.getInstance(project).addPsiTreeChangeListener(addingListener, GoPluginDisposable.getInstance(project));
      addSdkVersionListener(project);

      // One GOPATH notification is enough, so the loop stops at the first Go module that has
      // GOPATH roots. runOnceForApplication further limits it to once per application.
      Collection<Module> goModules = GoSdkUtil.getGoModules(project);
      for (Module goModule : goModules) {
        if (!GoSdkUtil.getGoPathRoots(project, goModule).isEmpty()) {
          showGopathNotification(project);
          break;
        }
      }
      scheduleVendorNotification(project);
      GoExternalToolIntegratorsRunner.run(project);
    });

    // The advert runs one minute after project initialization. The notification is passed as a
    // factory rather than as a built instance.
    StartupManager.getInstance(project).runWhenProjectIsInitialized(
      () -> AppExecutorUtil.getAppScheduledExecutorService().schedule(
        () -> GoFormatOnSaveAdvertiser.advertise(
          project,
          () -> GoNotifications.getGeneralGroup()
            .createNotification(message("go.format.on.save.advertiser.notification.title"),
                                message("go.format.on.save.advertiser.notification.content"), NotificationType.INFORMATION)
        ),
        1, TimeUnit.MINUTES)
    );
    // The SDK list reload runs on the non-urgent executor. On the SelraDex platform, once
    // reloading completes, the SDK is auto-initialized with no module, on the UI thread and only
    // after the project is opened.
    NonUrgentExecutor.getInstance().execute(() -> {
      GoSdkList.getInstance().reloadSdks(e -> {
        if (PlatformUtils.isSelraDex() && !project.isDisposed()) {
          StartupManager.getInstance(project).runAfterOpened(
            () -> ApplicationManager.getApplication().invokeLater(() -> GoSdkUtil.automaticallyInitializeSdk(project, null)));
        }
      });
      GoStatisticsWhiteListsService.getInstance().init();
    });

    // On the SelraDex platform only, sets external-system auto-reload to ALL, once per project.
    if (PlatformUtils.isSelraDex()) {
      runOnceFor(project, GO_MODULES_GO_LIST_ON_ANY_CHANGES_WAS_SET, () -> {
        ExternalSystemProjectTrackerSettings settings = ExternalSystemProjectTrackerSettings.getInstance(project);
        settings.setAutoReloadType(ExternalSystemProjectTrackerSettings.AutoReloadType.ALL);
      });
    }
    // Once per project, turns off running gofmt on reformat when the project's code style settings
    // conflict with gofmt.
    runOnceFor(project, GO_FORMATTER_SETTINGS_WERE_CHECKED, () -> {
      CodeStyleSettings settings = CodeStyle.getSettings(project);
      if (GoFmtFormattingService.conflictWithGoFmt(settings)) {
        settings.getCustomSettings(GoCodeStyleSettings.class).RUN_GO_FMT_ON_REFORMAT = false;
      }
    });
    // On Windows, once per application, resets the pty registry key to its default and clears both
    // older disabled-pty flags.
    if(GoOsManager.isWindows()) {
      runOnceForApplication(ENABLED_PTY_ON_WINDOWS, () -> {
        Registry.get("go.run.processes.with.pty").resetToDefault();
        PropertiesComponent properties = PropertiesComponent.getInstance();
        properties.unsetValue(DISABLED_PTY_ON_WINDOWS);
        properties.unsetValue(DISABLED_PTY_ON_WINDOWS_AGAIN);
      });
    }
  }

  /**
   * Requests the storage instance only while migration is still pending. The call is made for its
   * effect and its return value is discarded.
   */
  private static void migrateGoImportsSettings(@NotNull Project project) {
    if (!GoImportsSettingsStorage.isImportSettingsMigrated(project)) {
      GoImportsSettingsStorage.getInstance(project);
    };
  }

  /**
   * Searches the project scope for a directory named vendor inside a read task that yields to
   * write actions. If the task is cancelled, the whole search is queued again.
   */
  private static void scheduleVendorNotification(@NotNull Project project) {
    GlobalSearchScope everythingScope = GlobalSearchScope.projectScope(project);
    ProgressIndicatorUtils.scheduleWithWriteActionPriority(new ReadTask() {
      @Override
      public Continuation runBackgroundProcess(@NotNull ProgressIndicator indicator) throws ProcessCanceledException {
        // Waits for smart mode because FilenameIndex needs indexes. A disposed project returns
        // null, so the task ends without a continuation.
        return project.isDisposed() ? null : DumbService.getInstance(project).runReadActionInSmartMode(() -> performInReadAction(indicator));
      }

      @Override
      public @NotNull Continuation performInReadAction(@NotNull ProgressIndicator indicator) throws ProcessCanceledException {
        // Returning false ends processing at the first match that is a directory; plain files
        // named vendor return true and the search goes on.
        FilenameIndex.processFilesByName("vendor", true, virtualFile -> {
          indicator.checkCanceled();
          PsiFileSystemItem f = (PsiFileSystemItem)virtualFile;
          if (f.isDirectory()) {
            showVendoringNotification(project, GoUtil.module(f));
            return false;
          }
          return true;
        }, everythingScope, project);
        // The continuation is empty because all the work is done inside the read action.
        return new Continuation(() -> {});
      }

      @Override
      public void onCanceled(@NotNull ProgressIndicator indicator) {
        // Cancellation, for example by a pending write action, restarts the search from scratch.
        // Retries stop once runBackgroundProcess sees a disposed project.
        scheduleVendorNotification(project);
      }
    });
  }

  /**
   * The connection is made with simpleConnect on the project bus, so the listener lives as long as
   * the project's message bus.
   */
  private static void addSdkVersionListener(@NotNull Project project) {
    project.getMessageBus().simpleConnect().subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener() {
      @Override
      public void after(@NotNull List<? extends @NotNull VFileEvent> events) {
        if (project.isDisposed()) return;
        for (VFileEvent event : events) {
          VirtualFile file = event.getFile();
          if (file == null) continue;
          if ("zbootstrap.go".equals(file.getName())) {
            GoSdkService service = GoSdkService.getInstance(project);
            for (Module module : GoSdkUtil.getGoModules(project)) {
              GoSdk sdk = service.getSdk(module);
              VirtualFile srcDir = sdk.getSrcDir();
              // The strict isAncestor requires the file to lie strictly inside srcDir.
              // Objects.equals makes two null versions count as equal, so no refresh happens in
              // that case.
              if (srcDir != null && VfsUtilCore.isAncestor(srcDir, file, true) &&
                  !Objects.equals(sdk.getVersion(), GoSdkUtil.retrieveGoVersion(sdk.getHomeUrl()))) {
                // Bumping the count and updating libraries affect the whole project. Hence the
                // break skips the remaining modules for this event, but later events are still
                // checked.
                service.incModificationCount();
                GoLibrariesUtil.updateLibraries(project, EmptyRunnable.getInstance(), null);
                break;
              }
            }
          }
        }
      }
    });
  }

  /**
   * A null module shows nothing. The flag is set before the SDK checks, so the first call with a
   * module uses up the single chance per project even when no notification appears.
   */
  private static void showVendoringNotification(@NotNull Project project, @Nullable Module module) {
    if (module == null) return;
    runOnceFor(project, GO_VENDORING_NOTIFICATION_HAD_BEEN_SHOWN, () -> {
      GoSdk sdk = GoSdkService.getInstance(project).getSdk(module);
      if (sdk.supportsVendoring() && !sdk.supportsVendoringByDefault()) {
        GoModuleSettings settings = GoModuleSettings.getInstance(module);
        // The notification appears only while vendoring is neither explicitly on nor off for the
        // module. Its action opens the modules configurable.
        if (settings.getVendoringEnabled() == ThreeState.UNSURE) {
          GoNotifications.getGeneralGroup()
            .createNotification(message("go.notification.vendoring.detected.title"), message("go.notification.vendoring.detected.text"),
                                NotificationType.INFORMATION)
            .addAction(NotificationAction
                         .createSimple(message("go.notification.vendoring.detected.configure.go.vendor.experiment.action.text"),
                                       () -> GoModuleSettings.showModulesConfigurable(project)))
            .notify(project);
        }
      }
    });
  }

  /**
   * Shown once per application. Its action opens the libraries configurable for this project.
   */
  private static void showGopathNotification(@NotNull Project project) {
    runOnceForApplication(GO_LIBRARIES_NOTIFICATION_HAD_BEEN_SHOWN,
                          () -> GoNotifications.getGeneralGroup()
                            .createNotification(message("go.notification.gopath.detected.title"),
                                                message("go.notification.gopath.detected.text"), NotificationType.INFORMATION)
                            .addAction(
                              NotificationAction.createSimple(message("go.notification.gopath.detected.configure.gopath.action.text"),
                                                              () -> GoLibrariesConfigurableProvider.showModulesConfigurable(project)))
                            .notify(project)
    );
  }

  /**
   * On the SelraDex platform, the single module is enabled at once under a blocking read action.
   * Elsewhere, a non-blocking read action in smart mode enables it only when its content scope
   * holds a Go file.
   */
  private static void enableGoSupportInSingleModule(@NotNull Project project) {
    if (PlatformUtils.isSelraDex()) {
      // in GoLand the only module is enabled without looking for Go files in it
      ReadAction.run(() -> {
        Module onlyModule = getOnlyModule(project);
        if (onlyModule != null) {
          enableGoSupport(onlyModule);
        }
      });
    }
    else {
      ReadAction
        .nonBlocking(() -> {
          if (!project.isDisposed()) {
            Module module = getOnlyModule(project);
            // FileTypeIndex needs indexes, which is why this action is submitted with inSmartMode.
            if (module != null && FileTypeIndex.containsFileOfType(GoFileType.INSTANCE, module.getModuleContentScope())) {
              enableGoSupport(module);
            }
          }
        })
        .inSmartMode(project)
        .submit(NonUrgentExecutor.getInstance());
    }
  }


  @RequiresReadLock
  private static @Nullable Module getOnlyModule(@NotNull Project project) {
    // Returns the module when exactly one exists, and null for zero modules or for two or more.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    Module[] modules = ModuleManager.getInstance(project).getModules();
    return modules.length == 1 ? modules[0] : null;
  }

  /**
   * Both callers run inside read actions, so the setting change is posted to the UI thread. It is
   * skipped if the module was disposed in the meantime.
   */
  private static void enableGoSupport(@NotNull Module module) {
    ApplicationManager.getApplication().invokeLater(() -> {
      if (!module.isDisposed()) {
        GoModuleSettings.getInstance(module).setGoSupportEnabled(true);
      }
    });
  }

  /**
   * Passing a null project selects the application-level PropertiesComponent.
   */
  public static void runOnceForApplication(@NotNull String property, @NotNull Runnable runnable) {
    runOnceFor(null, property, runnable);
  }

  /**
   * The check and the set are synchronized on the properties instance, so of two concurrent
   * callers with the same key only the first runs the runnable. The flag is set before the
   * runnable runs, so a runnable that throws is not retried. A disposed project returns before any
   * flag is touched.
   */
  public static void runOnceFor(@Nullable Project project, @NotNull String property, @NotNull Runnable runnable) {
    if (project != null && project.isDisposed()) return;
    PropertiesComponent properties = project != null ? PropertiesComponent.getInstance(project) : PropertiesComponent.getInstance();
    synchronized (properties) {
      if (properties.isTrueValue(property)) return;
      properties.setValue(property, true);
    }
    runnable.run();
  }
}
