/*
 * Keeps the Go module dependency data in VgoModulesRegistry up to date for one IDE module by
 * reacting to changes in its go.mod files. A registry flag picks one of two trigger paths when the
 * tracker is built. The legacy path uses VgoChangeDetector to listen to PSI and VFS events and
 * feeds a debounced MergingUpdateQueue. Otherwise VgoModulesAware is registered with
 * ExternalSystemProjectTracker, which calls reloadProject, and that runs updates directly. Both
 * paths end in updateDependenciesOfModules, which resolves the go.mod files, asks
 * VgoModuleInfoProvider for module info and writes it into the registry, while
 * VgoUpdateProgressManager tracks one indicator per task key and broadcasts refresh start and
 * finish events.
 */
package com.selradex.vgo;

import com.selradex.i18n.GoBundle;
import com.selradex.vendor.GoVendoringUtil;
import com.selradex.vgo.mod.VgoFileType;
import com.selradex.vgo.mod.psi.VgoFile;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemProjectAware;
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemProjectId;
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemProjectListener;
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemProjectReloadContext;
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemProjectTracker;
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemRefreshStatus;
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemSettingsFilesReloadContext;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.util.AbstractCrcCalculator;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.impl.CoreProgressManager;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.AsyncFileListener;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;
import com.intellij.openapi.wm.ex.ProgressIndicatorEx;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTreeChangeAdapter;
import com.intellij.psi.PsiTreeChangeEvent;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.Alarm;
import com.intellij.util.concurrency.NonUrgentExecutor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.DumbModeAccessType;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.Topic;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.CancellablePromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/**
 * Owns both trigger paths and is the parent disposable for the listeners, the queues and the
 * project tracker registration, so disposing it detaches all of them.
 */
public class VgoStatusTracker implements Disposable {
  private final static Logger LOG = Logger.getInstance(VgoStatusTracker.class);
  private final Module myModule;
  /**
   * Updates are merged by identity, which here is the task key, and run 1000 ms after the last
   * matching request because the timer restarts on each add. They run on a pooled thread.
   */
  private final MergingUpdateQueue myUpdateDependenciesQueue;

  private final VgoUpdateProgressManager myUpdateProgressManager;


  /**
   * Stays null when the legacy scheduler flag is on at construction, because only the non-legacy
   * branch below creates it.
   */
  private VgoModulesAware myVgoModulesAware = null;

  public VgoStatusTracker(@NotNull Module module) {
    myModule = module;
    myUpdateDependenciesQueue = new MergingUpdateQueue("Collect Go modules dependencies", 1000, true, null, this,
                                                       null, Alarm.ThreadToUse.POOLED_THREAD).setRestartTimerOnAdd(true);
    // In headless runs without asynchronous tasks, pass-through mode executes each queued update
    // at once inside queue(), so results are visible synchronously.
    if (ApplicationManager.getApplication().isHeadlessEnvironment() && 
        !CoreProgressManager.shouldKeepTasksAsynchronousInHeadlessMode()) {
      myUpdateDependenciesQueue.setPassThrough(true);
    }

    myUpdateProgressManager = new VgoUpdateProgressManager(myModule);
    // The flag is read once here to choose the listeners; the public scheduling method reads it
    // again on every call.
    if (Registry.is("go.modules.enable.legacy.go.list.scheduler")) {
      VgoChangeDetector changeDetector = new VgoChangeDetector();
      PsiManager.getInstance(module.getProject()).addPsiTreeChangeListener(changeDetector, this);
      VirtualFileManager.getInstance().addAsyncFileListener(changeDetector, this);
    } else {
      // Registering with `this` as parent removes the registration on disposal, and activate lets
      // the tracker start handling this project id.
      ExternalSystemProjectTracker projectTracker = ExternalSystemProjectTracker.getInstance(myModule.getProject());
      myVgoModulesAware = new VgoModulesAware();
      projectTracker.register(myVgoModulesAware, this);
      projectTracker.activate(myVgoModulesAware.getProjectId());
    }

  }

  /**
   * Legacy mode queues a full rescan under the shared all-modules key. Otherwise it marks the
   * external project dirty and asks the tracker to refresh, which leads to
   * VgoModulesAware.reloadProject.
   */
  public void scheduleUpdatingDependenciesOfAllModules() {
    if (Registry.is("go.modules.enable.legacy.go.list.scheduler")) {
      scheduleUpdatingDependencies(ALL_MODULES_UPDATE_DEPENDENCIES_TASK,
                                   indicator -> updateDependenciesOfModules(nonBlockingReadAction(this::findAllGoModFiles),
                                                                            modules -> VgoModulesRegistry.getInstance(myModule.getProject())
                                                                              .updateAllModules(myModule, modules),
                                                                            indicator));
    } else {
      ExternalSystemProjectTracker projectTracker = ExternalSystemProjectTracker.getInstance(myModule.getProject());
      projectTracker.markDirty(myVgoModulesAware.getProjectId());
      projectTracker.scheduleProjectRefresh();
    }
  }

  /**
   * The key comes from the sorted paths, so the same set of files merges into one queued update in
   * any order. For example, "/b/go.mod" and "/a/go.mod" both give the key "[/a/go.mod,
   * /b/go.mod]".
   */
  public void scheduleUpdatingDependencies(@NotNull Collection<VirtualFile> goModFiles) {
    List<String> paths = ContainerUtil.map(goModFiles, VirtualFile::getPath);
    scheduleUpdatingDependencies(getTaskKey(paths),
                                 indicator -> updateDependenciesOfModules(Promises.resolvedPromise(goModFiles),
                                                                          modules -> VgoModulesRegistry.getInstance(myModule.getProject())
                                                                            .updateModules(myModule, modules), 
                                                                          indicator));
  }

  /**
   * The indicator is started before queuing, so an earlier run with the same key is cancelled at
   * once, even while it is still waiting in the queue.
   */
  private void scheduleUpdatingDependencies(@NotNull String taskKey, @NotNull MyUpdater updater) {
    ProgressIndicatorEx indicator = myUpdateProgressManager.startUpdate(taskKey);

    myUpdateDependenciesQueue.queue(new Update(taskKey) {
      @Override
      public void run() {
        ExternalSystemRefreshStatus status;
        // A cancelled indicator, for example one replaced by a newer request with the same key,
        // skips the costly update and just reports CANCEL.
        if (myModule.isDisposed() || indicator.isCanceled()) {
          status = ExternalSystemRefreshStatus.CANCEL;
        }
        else {
          status = updater.apply(indicator);
        }
        myUpdateProgressManager.finishUpdate(taskKey, indicator, status);
      }

      // When the queue drops this update instead of running it, the key's entry is still finished
      // as CANCEL, so it does not linger in the progress manager.
      @Override
      public void setRejected() {
        myUpdateProgressManager.finishUpdate(taskKey, indicator, ExternalSystemRefreshStatus.CANCEL);
      }
    });
  }

  /**
   * Blocks the calling pooled thread until the asynchronous file lookup and info collection
   * settle, and turns the outcome into a refresh status. The CompletableFuture bridges the promise
   * callbacks back to this thread, and the Ref carries the status out of the lambda. Indexing is
   * suspended while this runs.
   */
  @NotNull
  private ExternalSystemRefreshStatus updateDependenciesOfModules(@NotNull Promise<Collection<VirtualFile>> goModFiles,
                                                                  @NotNull Consumer<Collection<VgoRootToModule>> updateModulesInRegistry,
                                                                  @NotNull ProgressIndicatorEx indicator) {
    Project project = myModule.getProject();
    // Checked before doing any work, because the promise chain below needs a live project.
    if (myModule.isDisposed() || project.isDisposed()) return ExternalSystemRefreshStatus.CANCEL;

    Ref<ExternalSystemRefreshStatus> status = new Ref<>();

    DumbService.getInstance(project).suspendIndexingAndRun(
      GoBundle.message("go.modules.background.task.updating.dependencies.title"),
      () -> {
        CompletableFuture<ExternalSystemRefreshStatus> result = new CompletableFuture<>();
        goModFiles.thenAsync(files -> VgoModuleInfoProvider
          .getInstance().getInfos(files, myModule, indicator))
          .onSuccess(vgoModules -> {
            // Disposal is checked again because info collection is asynchronous and may finish
            // after the module is gone. The registry is written under a read action.
            ReadAction.run(() -> {
              if (project.isDisposed() || myModule.isDisposed()) result.complete(ExternalSystemRefreshStatus.CANCEL);
              else {
                updateModulesInRegistry.accept(vgoModules);
                result.complete(ExternalSystemRefreshStatus.SUCCESS);
              }
            });
          })
          .onError(throwable -> {
            // Cancellation of either kind is an expected outcome, such as a superseded or expired
            // read action, so it is reported as CANCEL without logging.
            if (throwable instanceof ProcessCanceledException || throwable instanceof CancellationException) {
              result.complete(ExternalSystemRefreshStatus.CANCEL);
            }
            else {
              LOG.error("Couldn't collect vgo modules info", throwable);
              result.complete(ExternalSystemRefreshStatus.FAILURE);
            }
          });
        try {
          // Waits for one of the two callbacks above to complete the future; the catch blocks map
          // a failed or interrupted wait to FAILURE or CANCEL.
          status.set(result.get());
        }
        catch (ExecutionException e) {
          LOG.error("Failed to update Go Module dependencies", e);
          status.set(ExternalSystemRefreshStatus.FAILURE);
        }
        catch (InterruptedException e) {
          status.set(ExternalSystemRefreshStatus.CANCEL);
        }
      });
    return status.get();
  }

  /**
   * Queries the file-name index within the module's content scope and removes null entries and
   * vendored go.mod files. Callers run it inside a read action through nonBlockingReadAction.
   * RELIABLE_DATA_ONLY lets the lookup proceed during dumb mode.
   */
  @NotNull
  private List<VirtualFile> findAllGoModFiles() {
    List<VirtualFile> files = DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode(() -> {
      Collection<VirtualFile> allGoModFiles = FilenameIndex.getVirtualFilesByName("go.mod",
                                                                                  myModule.getModuleContentScope());
      return ContainerUtil.filter(allGoModFiles, f -> {
        // Checked per file so that a cancelled read action stops a long filter loop early.
        ProgressManager.checkCanceled();
        return f != null && !GoVendoringUtil.isVendoredFile(f, myModule);
      });
    });
    return files;
  }

  @NotNull
  private static String getTaskKey(@NotNull Collection<String> paths) {
    String taskKey = new TreeSet<>(paths).toString();
    return taskKey;
  }

  /**
   * On the EDT this is allowed only in headless mode, where the action is computed in place and
   * wrapped in a resolved promise. Elsewhere it runs as a non-blocking read action on
   * NonUrgentExecutor, which a write action can interrupt and restart. It expires with this
   * tracker, so a disposed tracker never receives the result.
   */
  @NotNull
  private <T> Promise<T> nonBlockingReadAction(@NotNull Computable<T> action) {
    if (ApplicationManager.getApplication().isDispatchThread()) {
      LOG.assertTrue(ApplicationManager.getApplication().isHeadlessEnvironment(),
                     "Long blocking processes are prohibited on EDT in non-headless mode");
      return Promises.resolvedPromise(action.compute());
    }
    CancellablePromise<T> promise =
      ReadAction.nonBlocking(action::compute)
        .expireWith(this)
        .submit(NonUrgentExecutor.getInstance());
    return promise;
  }

  /**
   * Receives the indicator of the run and returns the status that is passed to finishUpdate.
   */
  private interface MyUpdater extends Function<@NotNull ProgressIndicatorEx, @NotNull ExternalSystemRefreshStatus> {
  }
  
  @Override
  public void dispose() {
    // Cancels every in-flight indicator; the queues and listeners are disposed separately through
    // `this` as their parent.
    Disposer.dispose(myUpdateProgressManager);
  }

  /**
   * Works like the queued variant but without debouncing or merging: the update starts at once on
   * a pooled thread, which suits calls from the external project tracker.
   */
  private void executeUpdate(@NotNull String taskKey, @NotNull MyUpdater updater) {
    ProgressIndicatorEx indicator = myUpdateProgressManager.startUpdate(taskKey);
    executeOnPooledThread(() -> {
      ExternalSystemRefreshStatus status;
      if (myModule.isDisposed() || indicator.isCanceled()) {
        status = ExternalSystemRefreshStatus.CANCEL;
      }
      else {
        status = updater.apply(indicator);
      }
      myUpdateProgressManager.finishUpdate(taskKey, indicator, status);
    });
  }

  /**
   * Headless runs without asynchronous tasks execute inline, so the caller sees the update
   * completed on return.
   */
  private static void executeOnPooledThread(@NotNull Runnable runnable) {
    if (ApplicationManager.getApplication().isHeadlessEnvironment() && 
        !CoreProgressManager.shouldKeepTasksAsynchronousInHeadlessMode()) {
      runnable.run();
    }
    else {
      ApplicationManager.getApplication().executeOnPooledThread(runnable);
    }
  }

  /**
   * Resolves each path on disk without a VFS refresh. If any path no longer resolves, for example
   * two found out of three, it falls back to scanning every go.mod in the module.
   */
  @NotNull
  private List<VirtualFile> findGoModFiles(@NotNull Collection<String> paths) {
    List<VirtualFile> files = ContainerUtil.mapNotNull(paths, path -> VfsUtil.findFile(Path.of(path), false));
    return files.size() == paths.size() ? files : findAllGoModFiles();
  }


  /**
   * Legacy trigger path. Valid PSI edits of a go.mod file are saved to disk after a 2-second
   * pause, and the content-change VFS event from that save then schedules a dependency update for
   * that file. Structural file changes in the module content instead trigger a full rescan.
   */
  private class VgoChangeDetector extends PsiTreeChangeAdapter implements AsyncFileListener {

    private final ModuleRootManager myModuleRootManager;
    private final FileDocumentManager myFileDocumentManager;
    private final MergingUpdateQueue mySaveDocumentQueue;

    VgoChangeDetector() {
      myModuleRootManager = ModuleRootManager.getInstance(myModule);
      myFileDocumentManager = FileDocumentManager.getInstance();
      mySaveDocumentQueue = new MergingUpdateQueue("Save files to disk", 2000, true, null, VgoStatusTracker.this,
                                                   null, Alarm.ThreadToUse.SWING_THREAD).setRestartTimerOnAdd(true);
    }

    @Override
    public void childAdded(@NotNull PsiTreeChangeEvent event) {
      handlePsiEvent(event.getFile());
    }

    @Override
    public void childRemoved(@NotNull PsiTreeChangeEvent event) {
      handlePsiEvent(event.getFile());
    }

    @Override
    public void childReplaced(@NotNull PsiTreeChangeEvent event) {
      handlePsiEvent(event.getFile());
    }

    @Override
    public void childMoved(@NotNull PsiTreeChangeEvent event) {
      handlePsiEvent(event.getFile());
    }

    /**
     * Only physical go.mod files with a document inside this module's content are handled. A file
     * with parse errors is not saved, so a half-typed edit does not start a reload. Updates are
     * keyed by path, so repeated edits to one file merge into a single save.
     */
    private void handlePsiEvent(PsiFile element) {
      if (!(element instanceof VgoFile)) return;

      VirtualFile file = element.getVirtualFile();
      if (file == null || file instanceof LightVirtualFile) return;

      Document document = myFileDocumentManager.getDocument(file);
      if (document == null || !isFromMyModule(file)) return;

      if (!PsiTreeUtil.hasErrorElements(element)) {
        mySaveDocumentQueue.queue(Update.create(file.getPath(), () -> myFileDocumentManager.saveDocument(document)));
      }
    }

    @Override
    public @Nullable ChangeApplier prepareChange(@NotNull List<? extends @NotNull VFileEvent> events) {
      // Returning null tells the VFS there is nothing to do after the change.
      if (myModule.isDisposed()) return null;

      // Structural events take priority: a batch that mixes them with go.mod edits leads to one
      // full rescan instead of per-file updates. Scheduling waits for afterVfsChange so that the
      // files already reflect the change.
      if (events.stream().anyMatch(this::affectsMyModule)) {
        return new ChangeApplier() {
          @Override
          public void afterVfsChange() {
            if (!myModule.isDisposed()) {
              scheduleUpdatingDependenciesOfAllModules();
            }
          }
        };
      }

      // Collects the distinct go.mod files in this module whose content changed; a null from the
      // lambda leaves the event out.
      Set<VirtualFile> modifiedGoModFiles =
        ContainerUtil.map2SetNotNull(events,
                                     e -> {
                                       ProgressManager.checkCanceled();
                                       return isGoModContentChange(e) ? e.getFile() : null;
                                     });

      if (!modifiedGoModFiles.isEmpty()) {
        return new ChangeApplier() {
          @Override
          public void afterVfsChange() {
            if (!myModule.isDisposed()) {
              scheduleUpdatingDependencies(modifiedGoModFiles);
            }
          }
        };
      }
      return null;
    }

    /**
     * A create, delete, move or copy of any file or directory in this module's content counts, not
     * only go.mod. For a deletion the parent directory is tested, and for a move both the old and
     * the new parent are tested.
     */
    private boolean affectsMyModule(@NotNull VFileEvent event) {
      return event instanceof VFileDeleteEvent && isFromMyModule(((VFileDeleteEvent)event).getFile().getParent())
             ||
             event instanceof VFileMoveEvent && (isFromMyModule(((VFileMoveEvent)event).getOldParent())
                                                    || isFromMyModule(((VFileMoveEvent)event).getNewParent()))
             ||
             event instanceof VFileCopyEvent && isFromMyModule(((VFileCopyEvent)event).getNewParent())
             ||
             event instanceof VFileCreateEvent && isFromMyModule(event.getFile());
    }

    /**
     * A null file, such as the missing parent of a root, counts as outside the module.
     */
    private boolean isFromMyModule(@Nullable VirtualFile virtualFile) {
      return virtualFile != null && myModuleRootManager.getFileIndex().isInContent(virtualFile);
    }

    private boolean isGoModContentChange(@NotNull VFileEvent event) {
      VirtualFile file = event.getFile();
      return event instanceof VFileContentChangeEvent
             && VgoUtil.isGoModFile(file)
             && isFromMyModule(file);
    }
  }

  /**
   * Keeps at most one live indicator per task key and turns starts, supersessions and finishes
   * into beforeRefresh and afterRefresh events. The topic is static, so trackers of different
   * modules in a project share it and listeners filter by module. BroadcastDirection.NONE keeps
   * the events on the project bus only.
   */
  private static class VgoUpdateProgressManager implements Disposable {
    private final Module myModule;
    private final ConcurrentMap<String, ProgressIndicatorEx> myProgressIndicators = new ConcurrentHashMap<>();
    @NotNull
    private static final Topic<VgoModuleUpdateProgressListener> UPDATE_PROGRESS_TOPIC =
      new Topic<>(VgoModuleUpdateProgressListener.class, Topic.BroadcastDirection.NONE);

    VgoUpdateProgressManager(Module module) {
      myModule = module;
    }

    /**
     * A disposed module gets a detached indicator that is never stored. Otherwise compute replaces
     * the entry atomically: any earlier indicator for the key is cancelled and reported as CANCEL
     * before beforeRefresh fires, so listeners see the old run end before the new one starts.
     */
    @NotNull ProgressIndicatorEx startUpdate(@NotNull String taskKey) {
      if (myModule.isDisposed() || myModule.getProject().isDisposed()) return new ProgressIndicatorBase();
      return myProgressIndicators.compute(taskKey, (key, alreadyRunProcess) -> {
        if (alreadyRunProcess != null) {
          alreadyRunProcess.cancel();
          myModule.getProject().getMessageBus().syncPublisher(UPDATE_PROGRESS_TOPIC)
            .afterRefresh(myModule, ExternalSystemRefreshStatus.CANCEL);
        }
        
        myModule.getProject().getMessageBus().syncPublisher(UPDATE_PROGRESS_TOPIC)
          .beforeRefresh(myModule);
        return new ProgressIndicatorBase();
      });
    }

    /**
     * Only the indicator still stored under the key is finished. A superseded one was already
     * reported by startUpdate and is left alone. A non-cancel status is published as is. A CANCEL
     * for an indicator that is not yet cancelled cancels it and publishes CANCEL, while an already
     * cancelled indicator is dropped silently. Returning null removes the entry.
     */
    void finishUpdate(@NotNull String taskKey, 
                      @NotNull ProgressIndicatorEx indicator, 
                      @NotNull ExternalSystemRefreshStatus status) {
      
      if (myModule.isDisposed() || myModule.getProject().isDisposed()) return;
      
      myProgressIndicators.compute(taskKey, (key, existingIndicator) -> {
        if (existingIndicator != indicator) {
          return existingIndicator;
        }

        if (status != ExternalSystemRefreshStatus.CANCEL) {
          myModule.getProject().getMessageBus().syncPublisher(UPDATE_PROGRESS_TOPIC)
            .afterRefresh(myModule, status);
        } else if (!indicator.isCanceled()) {
          indicator.cancel();
          myModule.getProject().getMessageBus().syncPublisher(UPDATE_PROGRESS_TOPIC)
            .afterRefresh(myModule, ExternalSystemRefreshStatus.CANCEL);
        }
        return null;
      });
    }

    /**
     * Adapts this module's refresh events to the external tracker's listener and ignores other
     * modules' events.
     */
    void subscribe(@NotNull ExternalSystemProjectListener listener, @NotNull Disposable parentDisposable) {
      MessageBus messageBus = myModule.getProject().getMessageBus();
      messageBus.connect(parentDisposable).subscribe(UPDATE_PROGRESS_TOPIC, new VgoModuleUpdateProgressListener() {
        @Override
        public void beforeRefresh(@NotNull Module module) {
          if (module == myModule) listener.onProjectReloadStart();
        }

        @Override
        public void afterRefresh(@NotNull Module module, @NotNull ExternalSystemRefreshStatus status) {
          if (module == myModule) listener.onProjectReloadFinish(status);
        }
      });

      // Leaving dumb mode is reported as a settings-files list change, so the tracker asks
      // getSettingsFiles again once the file-name index is usable.
      messageBus.connect(parentDisposable).subscribe(DumbService.DUMB_MODE, new DumbService.DumbModeListener() {
        @Override
        public void exitDumbMode() {
          listener.onSettingsFilesListChange();
        }
      });
    }

    @Override
    public void dispose() {
      myProgressIndicators.values().forEach(ProgressIndicator::cancel);
      myProgressIndicators.clear();
    }
    
    private interface VgoModuleUpdateProgressListener {
      void beforeRefresh(@NotNull Module module);
      void afterRefresh(@NotNull Module module, @NotNull ExternalSystemRefreshStatus status);
    }
  }

  /**
   * Presents this module's go.mod files to ExternalSystemProjectTracker as the settings files of
   * an external project and performs the reload the tracker requests.
   */
  private class VgoModulesAware implements ExternalSystemProjectAware {
    private final ExternalSystemProjectId myModuleId;

    private VgoModulesAware() {
      // The id pairs the shared Go modules system id with the module file path, so each module is
      // tracked as its own project.
      myModuleId = new ExternalSystemProjectId(VGO_MODULES_SYSTEM_ID, myModule.getModuleFilePath());
    }

    @Override
    public @NotNull ExternalSystemProjectId getProjectId() {
      return myModuleId;
    }

    /**
     * Waits up to 10 seconds for the go.mod scan. A timeout or failure returns an empty set, and
     * notNullize turns a null result into an empty set.
     */
    @Override
    public @NotNull Set<String> getSettingsFiles() {
      Set<String> goModFilePaths;
      try {
        goModFilePaths = ContainerUtil.notNullize(nonBlockingReadAction(() -> findAllGoModFiles())
                                                    .then(allGoModFiles -> ContainerUtil.map2Set(allGoModFiles, VirtualFile::getPath))
                                                    .blockingGet(10, TimeUnit.SECONDS));
      }
      catch (TimeoutException | ExecutionException e) {
        return Collections.emptySet();
      }

      return goModFilePaths;
    }

    @Override
    public void subscribe(@NotNull ExternalSystemProjectListener listener, @NotNull Disposable parentDisposable) {
      myUpdateProgressManager.subscribe(listener, parentDisposable);
    }

    @Override
    public void reloadProject(@NotNull ExternalSystemProjectReloadContext context) {
      // All open editors are saved on the EDT first, so the go.mod files read during the update
      // match what the user sees.
      ApplicationManager.getApplication().invokeAndWait(FileDocumentManager.getInstance()::saveAllDocuments);
      ExternalSystemSettingsFilesReloadContext settingsReloadContext = context.getSettingsFilesContext();
      // Only when the tracker reports nothing but edits to known go.mod files are those files
      // updated under their own key. Any created or deleted file, or an undefined modification,
      // leads to a full rescan under the shared key.
      if (!context.getHasUndefinedModifications() &&
          settingsReloadContext.getDeleted().isEmpty() && settingsReloadContext.getCreated().isEmpty()) {
        Set<String> files = settingsReloadContext.getUpdated();
        executeUpdate(getTaskKey(files),
                      indicator -> updateDependenciesOfModules(nonBlockingReadAction(() -> findGoModFiles(files)),
                                                               modules -> VgoModulesRegistry.getInstance(myModule.getProject())
                                                                 .updateModules(myModule, modules),
                                                               indicator));
      }
      else {
        executeUpdate(ALL_MODULES_UPDATE_DEPENDENCIES_TASK,
                      indicator -> updateDependenciesOfModules(nonBlockingReadAction(() -> findAllGoModFiles()),
                                                               modules -> VgoModulesRegistry.getInstance(myModule.getProject())
                                                                 .updateAllModules(myModule, modules),
                                                               indicator));
      }
    }
  }
  
  /**
   * Decides which go.mod tokens count toward the content checksum for this system id, so edits
   * that do not change dependencies do not mark the project as changed.
   */
  public static class GoModFileCrcCalculator extends AbstractCrcCalculator {
    private static final String INDIRECT_COMMENT = "// indirect";
    
    @Override
    public boolean isApplicable(@NotNull ProjectSystemId systemId,
                                @NotNull VirtualFile file) {
      // Applies only when the system id matches VGO_MODULES_SYSTEM_ID and the file has the go.mod
      // file type.
      return VGO_MODULES_SYSTEM_ID.equals(systemId) &&
        FileTypeRegistry.getInstance().isFileOfType(file, VgoFileType.INSTANCE);
    }

    // Whitespace and comments don't count, except "// indirect" markers which change the dependency meaning.
    @Override
    public boolean isIgnoredToken(@NotNull IElementType tokenType, @NotNull CharSequence tokenText,
                                  @NotNull ParserDefinition parserDefinition) {
      // The match is exact: "// indirect" counts toward the checksum, but "//indirect" or "//
      // indirect; x" is ignored like any other comment. So adding or removing that marker is
      // detected, while editing a plain comment is not.
      TokenSet whitespaceTokens = parserDefinition.getWhitespaceTokens();
      TokenSet commentTokens = parserDefinition.getCommentTokens();
      return whitespaceTokens.contains(tokenType) || commentTokens.contains(tokenType) && !INDIRECT_COMMENT.contentEquals(tokenText);
    }
  }
  
  /**
   * The shared key for full rescans, so repeated full-rescan requests merge. It cannot collide
   * with keys from getTaskKey, because those always start with "[".
   */
  private static final String ALL_MODULES_UPDATE_DEPENDENCIES_TASK = "go.vgo.all.modules.status.task";
  /**
   * Both VgoModulesAware's project id and the checksum calculator's applicability check use this
   * id, which ties them together.
   */
  private final static ProjectSystemId VGO_MODULES_SYSTEM_ID = new ProjectSystemId("GO MODULES");
}
