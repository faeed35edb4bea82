/*
 * Keeps, for each Go module with vendoring enabled, the set of non-symlink directories named
 * "vendor" whose parent belongs to that module, and updates project libraries when that set
 * changes. Module root changes, the vendoring settings topic and directory events in the VFS all
 * call requestVendorDirectoriesRecalculation, which restarts a 300 ms SingleAlarm so that bursts
 * of events collapse into one run. recalculateVendorDirectories gathers the directories in a read
 * action once indexing is done. updateVendorDirectoriesIfNeeded then compares the result on the
 * dispatch thread with the stored map and replaces it only if it differs. When the collector is
 * disabled at construction, no alarm or listeners are created.
 */
package com.selradex.vendor;

import com.selradex.GoLibrariesUtil;
import com.selradex.GoPluginDisposable;
import com.selradex.project.GoModuleSettings;
import com.selradex.sdk.GoSdkUtil;
import com.google.common.annotations.VisibleForTesting;
import com.intellij.ProjectTopics;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.util.ProgressIndicatorUtils;
import com.intellij.openapi.progress.util.ReadTask;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.ModuleListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.AsyncFileListener;
import com.intellij.openapi.vfs.VFileProperty;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.testFramework.TestModeFlags;
import com.intellij.util.Alarm;
import com.intellij.util.ModalityUiUtil;
import com.intellij.util.SingleAlarm;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

@Service
public final class GoVendorDirectoriesCollector {
  private static final Logger LOG = Logger.getInstance(GoVendorDirectoriesCollector.class);
  private final static Key<Boolean> VENDOR_COLLECTOR_DISABLED_IN_TEST = Key.create("GO_VENDOR_COLLECTOR_DISABLED_IN_TESTS");

  /**
   * Changed only on the dispatch thread, through module removal and
   * updateVendorDirectoriesIfNeeded; getVendorDirectories reads it from any caller.
   */
  private final ConcurrentHashMap<Module, Set<VirtualFile>> myVendorDirectoriesMap = new ConcurrentHashMap<>();
  private final Project myProject;
  /**
   * Null when the collector was disabled at construction; requests and the test hook check for
   * that before using it.
   */
  private final SingleAlarm myAlarm;

  public GoVendorDirectoriesCollector(@NotNull Project project) {
    myProject = project;
    if (!isEnabled()) {
      myAlarm = null;
      return;
    }

    // Unit tests fire the alarm on the Swing thread; otherwise it runs on a pooled thread.
    Alarm.ThreadToUse threadToUse = ApplicationManager.getApplication().isUnitTestMode() ? Alarm.ThreadToUse.SWING_THREAD : Alarm.ThreadToUse.POOLED_THREAD;
    // Parented to the plugin disposable, so pending requests are dropped when that is disposed.
    myAlarm = new SingleAlarm(this::recalculateVendorDirectories, 300, threadToUse, GoPluginDisposable.getInstance(project));

    MessageBusConnection connection = myProject.getMessageBus().connect();
    connection.subscribe(ProjectTopics.MODULES, new ModuleListener() {
      @Override
      public void beforeModuleRemoved(@NotNull Project project, @NotNull Module module) {
        // Posted to the dispatch thread so the removal does not interleave with the map
        // replacement done there.
        ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState(), () -> myVendorDirectoriesMap.remove(module));
      }
    });
    connection.subscribe(GoModuleSettings.VENDORING_TOPIC, m -> requestVendorDirectoriesRecalculation());
    connection.subscribe(ProjectTopics.PROJECT_ROOTS, new ModuleRootListener() {
      @Override
      public void rootsChanged(@NotNull ModuleRootEvent event) {
        requestVendorDirectoriesRecalculation();
      }
    });

    // any directory change may add or remove a vendor directory
    VirtualFileManager.getInstance().addAsyncFileListener(events -> {
      // Returning null tells the VFS there is nothing to run after this batch.
      if (project.isDisposed()) return null;
      for (VFileEvent event : events) {
        ProgressManager.checkCanceled();
        VirtualFile file = event.getFile();
        // && binds tighter than ||, so this matches the creation of a directory or any event on an
        // existing directory. The first match returns, so the rest of the batch is not scanned.
        if (event instanceof VFileCreateEvent && ((VFileCreateEvent)event).isDirectory() || file != null && file.isDirectory()) {
          return new AsyncFileListener.ChangeApplier() {
            @Override
            public void afterVfsChange() {
              requestVendorDirectoriesRecalculation();
            }
          };
        }
      }
      return null;
    }, GoPluginDisposable.getInstance(project));
  }

  @TestOnly
  public void disableInTest(@NotNull Disposable disposable) {
    // The flag lives only until the disposable is disposed; isEnabled reads it on every request.
    TestModeFlags.set(VENDOR_COLLECTOR_DISABLED_IN_TEST, true, disposable);
    if (myAlarm != null) {
      myAlarm.cancelAllRequests();
      // Applies an empty map right away, so stored directories are cleared and libraries updated
      // if any were recorded.
      updateVendorDirectoriesIfNeeded(Collections.emptyMap());
    }
    // On disposal the flag is reset and a fresh scan is requested to restore the state.
    Disposer.register(disposable, () -> {
      TestModeFlags.reset(VENDOR_COLLECTOR_DISABLED_IN_TEST);
      requestVendorDirectoriesRecalculation();
    });
  }

  /**
   * In unit tests the collector is on unless the test flag is set; otherwise the system property
   * decides and defaults to true.
   */
  private static boolean isEnabled() {
    return ApplicationManager.getApplication().isUnitTestMode()
           ? !TestModeFlags.is(VENDOR_COLLECTOR_DISABLED_IN_TEST)
           : SystemProperties.getBooleanProperty("go.mark.vendor.as.library", true);
  }

  public static GoVendorDirectoriesCollector getInstance(@NotNull Project project) {
    return project.getService(GoVendorDirectoriesCollector.class);
  }

  public void requestVendorDirectoriesRecalculation() {
    // Because isEnabled is re-checked here, a collector disabled in a test stops scheduling even
    // though its alarm exists.
    if (myAlarm == null || !isEnabled() || myProject.isDisposed() || !myProject.isInitialized()) return;
    // Cancels any pending run and schedules a new one, so only the last of several quick requests
    // runs after the delay.
    myAlarm.cancelAndRequest(ApplicationManager.getApplication().isUnitTestMode());
  }

  @VisibleForTesting
  public void recalculateVendorDirectories() {
    ReadTask readTask = new ReadTask() {
      @Override
      public Continuation runBackgroundProcess(@NotNull ProgressIndicator indicator) throws ProcessCanceledException {
        // runReadActionInSmartMode waits for indexing to finish, since FilenameIndex needs the
        // indexes; a disposed project gives a null continuation and nothing is applied.
        return myProject.isDisposed() ? null : DumbService.getInstance(myProject).runReadActionInSmartMode(() -> performInReadAction(indicator));
      }

      @Override
      public @NotNull Continuation performInReadAction(@NotNull ProgressIndicator indicator) throws ProcessCanceledException {
        Map<Module, Set<VirtualFile>> vendorDirectories = gatherVendorDirectories(indicator);
        // Gathering happens under the read lock; applying the result is deferred to the
        // continuation, and updateVendorDirectoriesIfNeeded asserts that it runs on the dispatch
        // thread.
        return new Continuation(() -> updateVendorDirectoriesIfNeeded(vendorDirectories));
      }

      @Override
      public void onCanceled(@NotNull ProgressIndicator indicator) {
        // A pending write action cancels the read task; asking the alarm again retries the whole
        // scan later instead of losing it.
        myAlarm.cancelAndRequest();
      }
    };

    if (ApplicationManager.getApplication().isUnitTestMode()) {
      // Tests run the gathering and the continuation synchronously on the current thread, so
      // results are visible as soon as the call returns.
      ReadAction.run(() -> readTask.performInReadAction(new EmptyProgressIndicator()).getAction().run());
    }
    else {
      // Runs in the background and gives way to any pending write action, which leads to
      // onCanceled and a rescheduled attempt.
      ProgressIndicatorUtils.scheduleWithWriteActionPriority(readTask);
    }
  }

  /**
   * For example, with vendoring on only in module A: a directory project/a/vendor whose parent is
   * in A is recorded under A. A symlinked vendor, a file named vendor, and a vendor whose parent
   * is in another module are all skipped.
   */
  private Map<Module, Set<VirtualFile>> gatherVendorDirectories(@NotNull ProgressIndicator indicator) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    if (myProject.isDisposed()) return Collections.emptyMap();
    Set<Module> modules = getGoModulesWithVendoring();
    if (modules.isEmpty()) return Collections.emptyMap();
    ProjectFileIndex fileIndex = ProjectFileIndex.SERVICE.getInstance(myProject);
    Map<Module, Set<VirtualFile>> result = new HashMap<>();
    // allScope also covers library content, and nested vendor directories are each recorded on
    // their own.
    FilenameIndex.processFilesByName("vendor", true, f -> {
      indicator.checkCanceled();
      VirtualFile vendor = f.isDirectory() ? f.getVirtualFile() : null;
      if (vendor != null && !vendor.is(VFileProperty.SYMLINK)) {
        Module module = findModuleForVendorDirectory(fileIndex, vendor);
        if (modules.contains(module)) {
          result.computeIfAbsent(module, m -> new HashSet<>()).add(vendor);
        }
      }
      // Returning true keeps FilenameIndex going through every match.
      return true;
    }, GlobalSearchScope.allScope(myProject), myProject);
    return result;
  }

  @Contract("_, null -> null")
  private static @Nullable Module findModuleForVendorDirectory(@NotNull ProjectFileIndex fileIndex, @Nullable VirtualFile vendor) {
    VirtualFile parent = vendor != null ? vendor.getParent() : null;
    return vendor != null && parent != null
           ? fileIndex.getModuleForFile(parent, true)
           : null;
  }

  private @NotNull Set<Module> getGoModulesWithVendoring() {
    return GoSdkUtil.getGoModules(myProject).stream().filter(GoVendoringUtil::isVendoringEnabled).collect(Collectors.toSet());
  }

  private void updateVendorDirectoriesIfNeeded(@NotNull Map<Module, Set<VirtualFile>> newMap) {
    ApplicationManager.getApplication().assertIsDispatchThread();
    // Map equality compares modules and their sets, so an unchanged rescan triggers no library
    // update.
    if (!newMap.equals(myVendorDirectoriesMap)) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Vendor directories set changed from " + ContainerUtil.toString(myVendorDirectoriesMap) + " to " + ContainerUtil.toString(newMap));
      }
      // The stored map is replaced inside the callback handed to updateLibraries, so the swap
      // happens as part of that library update.
      GoLibrariesUtil.updateLibraries(myProject, () -> {
        ApplicationManager.getApplication().assertIsDispatchThread();
        myVendorDirectoriesMap.clear();
        myVendorDirectoriesMap.putAll(newMap);
      }, null);
    }
  }

  public @NotNull Set<VirtualFile> getVendorDirectories(@NotNull Module module) {
    // Modules without vendoring, or without any vendor directory, get an empty set rather than
    // null.
    return myVendorDirectoriesMap.getOrDefault(module, Collections.emptySet());
  }
}
