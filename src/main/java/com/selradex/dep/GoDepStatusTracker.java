/*
 * Watches three sources of change inside one module's content: edits of Go import lists, typing in
 * TOML files, and file system events such as create, delete, move or copy. Each source feeds a
 * merging queue or alarm whose timer restarts on every new request, so a burst of changes ends up
 * as one background job. Every job goes through scheduleSmartReadActionWithWriteActionPriority,
 * which runs it in smart mode under a read lock and re-queues it when a write action cancels it. A
 * dependency recollection deactivates the dependency-check queue until it finishes. The results
 * become notifications per dep project root.
 */
package com.selradex.dep;

import com.selradex.dep.status.GoDepStatusChecker;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportList;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorUtils;
import com.intellij.openapi.progress.util.ReadTask;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.AsyncFileListener;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiTreeChangeAdapter;
import com.intellij.psi.PsiTreeChangeEvent;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.Alarm;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks edits of TOML files, changes of Go imports and file system events within the module and checks dep project status.
 * <p>
 * A group of edits (like typing in a TOML file, persisting document's content to disk or creating-moving-renaming a bunch of files)
 * is coalesced by merging queues with timeouts, so that it results in a single check.
 */
public class GoDepStatusTracker extends PsiTreeChangeAdapter implements AsyncFileListener, DocumentListener {
  /**
   * Fixed Update identity, so repeated status-check requests for all projects merge into one
   * pending update instead of piling up.
   */
  private static final String ALL_PROJECTS_DEP_STATUS_TASK = "go.dep.all.projects.status.task";
  /**
   * Update key for the all-projects dependency check, kept apart from the per-file keys, which are
   * file paths.
   */
  private static final String ALL_PROJECTS_CHECK_DEPENDENCIES_TASK = "go.dep.all.projects.check.dependencies.task";

  private static final Logger LOG = Logger.getInstance(GoDepStatusTracker.class);

  @NotNull private final Module myModule;
  private final ModuleRootManager myModuleRootManager;
  /**
   * Waits 2000 ms of quiet, restarting on each new edit, and runs on the Swing thread, where
   * saving a document must happen.
   */
  private final MergingUpdateQueue mySaveDocumentQueue;
  private final MergingUpdateQueue myCheckStatusQueue;
  @NotNull private final GoDepNotificationsManager myDepNotificationsManager;
  private final FileDocumentManager myFileDocumentManager;
  private final GoDepStatusChecker myDepStatusChecker;

  /**
   * Starts inactive: updates queued here wait until the first dependency recollection calls
   * activate().
   */
  private final MergingUpdateQueue myCheckDependenciesQueue;

  /**
   * Delays recollection by 500 ms on a pooled thread; disposed together with the notifications
   * manager.
   */
  private final Alarm myCollectDependenciesAlarm;

  public GoDepStatusTracker(@NotNull Module module, @NotNull GoDepNotificationsManager notificationsManager) {
    myModule = module;
    myModuleRootManager = ModuleRootManager.getInstance(module);
    myFileDocumentManager = FileDocumentManager.getInstance();
    myDepNotificationsManager = notificationsManager;
    mySaveDocumentQueue = new MergingUpdateQueue("Save files to disk", 2000, true, null, myDepNotificationsManager, null, Alarm.ThreadToUse.SWING_THREAD)
      .setRestartTimerOnAdd(true);
    myCheckStatusQueue = new MergingUpdateQueue("Check dep status", 2000, true, null, myDepNotificationsManager, null, Alarm.ThreadToUse.POOLED_THREAD)
      .setRestartTimerOnAdd(true);

    myDepStatusChecker = new GoDepStatusChecker(myModule, myDepNotificationsManager);
    myCheckDependenciesQueue = new MergingUpdateQueue("Check dep project dependencies", 1000, false, null, notificationsManager, null, Alarm.ThreadToUse.POOLED_THREAD)
      .setRestartTimerOnAdd(true);
    myCollectDependenciesAlarm = new Alarm(Alarm.ThreadToUse.POOLED_THREAD, notificationsManager);

    // The first recollection is also what first activates myCheckDependenciesQueue, so no
    // dependency check runs before it.
    scheduleRecollectAllDependencies();
  }

  @NotNull
  GoDepNotificationsManager getNotificationsManager() {
    return myDepNotificationsManager;
  }

  @Override
  public void childRemoved(@NotNull PsiTreeChangeEvent event) {
    // The parent is used because the removed child is no longer attached to the tree.
    handlePsiEvent(event, event.getParent());
  }

  @Override
  public void childAdded(@NotNull PsiTreeChangeEvent event) {
    handlePsiEvent(event, event.getChild());
  }

  @Override
  public void childReplaced(@NotNull PsiTreeChangeEvent event) {
    // Both children are passed, so the check fires whether the import list was on the old side or
    // the new side of the replacement.
    handlePsiEvent(event, event.getOldChild(), event.getNewChild());
  }

  @Override
  public void childrenChanged(@NotNull PsiTreeChangeEvent event) {
    handlePsiEvent(event, event.getParent());
  }

  /**
   * Only reacts to Go files in this module's content where a changed element lies in an import
   * list. The file path is the Update key, so repeated edits to one file merge into one check
   * while different files each get their own.
   */
  private void handlePsiEvent(@NotNull PsiTreeChangeEvent event, @NotNull PsiElement... elements) {
    PsiFile file = event.getFile();
    GoFile goFile = ObjectUtils.tryCast(file, GoFile.class);
    VirtualFile vFile = goFile != null ? goFile.getVirtualFile() : null;
    if (goFile != null && isFromGoImports(elements) && isFromMyModule(vFile)) {
      scheduleCheckDependencies(vFile.getPath(), vFile);
    }
  }

  private static boolean isFromGoImports(@NotNull PsiElement... elements) {
    for (PsiElement element : elements) {
      // strict is false, so an element that is itself the import list also counts.
      boolean insideImportList = PsiTreeUtil.getParentOfType(element, GoImportList.class, false) != null;
      if (insideImportList) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void documentChanged(@NotNull DocumentEvent event) {
    Document document = event.getDocument();
    VirtualFile file = myFileDocumentManager.getFile(document);
    // Documents with no backing file and in-memory LightVirtualFiles are skipped, since there is
    // nothing on disk to save or check.
    if (file == null || file instanceof LightVirtualFile) return;

    if (GoDepUtil.isTomlFile(file) && isTomlFileContentChanged(event) && isFromMyModule(file)) {
      // Keyed by path: a burst of typing in one TOML file gives one save, one recollection and one
      // notification after 2 s of quiet.
      mySaveDocumentQueue.queue(new Update(file.getPath()) {
        public void run() {
          myFileDocumentManager.saveDocument(document);
          // Saving first puts the new TOML content on disk before recollection starts.
          scheduleRecollectAllDependencies();
          scheduleTomlModifiedNotification(file);
        }
      });
    }
  }

  /**
   * Looks at the removed text if there is any, otherwise at the inserted text, and ignores
   * whitespace-only changes. Typing a space has an empty old fragment and a new fragment of " ",
   * so the result is false; replacing "a" with " " checks "a" and gives true. If both fragments
   * are empty, fragment stays null, which isEmptyOrSpaces treats as empty.
   */
  private static boolean isTomlFileContentChanged(@NotNull DocumentEvent event) {
    CharSequence fragment = null;
    CharSequence oldFragment = event.getOldFragment();
    CharSequence newFragment = event.getNewFragment();
    if (oldFragment.length() > 0) {
      fragment = oldFragment;
    }
    else if (newFragment.length() > 0) {
      fragment = newFragment;
    }

    return !StringUtil.isEmptyOrSpaces(fragment);
  }

  private void scheduleTomlModifiedNotification(@NotNull VirtualFile tomlFile) {
    new Task.Backgroundable(myModule.getProject(), GoBundle.message("go.dep.checking.dep.projects.task.name")) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        // Disposal is checked again inside the read action because the module may be disposed by
        // the time the background task runs.
        DumbService.getInstance(myProject).runReadActionInSmartMode(() -> {
          indicator.checkCanceled();
          if (isNotDisposed()) {
            // Only the TOML file's direct parent directory is tested as a dep project root.
            VirtualFile possibleDepProjectRoot = tomlFile.getParent();
            if (GoDepUtil.isDepProjectRoot(myModule, possibleDepProjectRoot)) {
              myDepNotificationsManager.showNotification(possibleDepProjectRoot, GoDepNotificationsManager.DepNotificationType.TOML_MODIFIED);
            }
          }
        });
      }
    }.queue();
  }

  @Override
  @Nullable
  public ChangeApplier prepareChange(@NotNull List<? extends VFileEvent> events) {
    // Returning null tells the platform there is no after-change work for this batch.
    if (!isNotDisposed()) {
      return null;
    }
    List<? extends VFileEvent> filtered = ContainerUtil.filter(events, event -> affectsMyModule(event));
    if (!filtered.isEmpty()) {
      return new ChangeApplier() {
        @Override
        public void afterVfsChange() {
          // A recollection is queued only when a TOML or lock file was touched. The all-projects
          // check is queued on every relevant batch under one key, so a batch of many file events
          // merges into a single check.
          if (ContainerUtil.or(filtered, event -> GoDepUtil.isTomlFile(event.getFile()) || GoDepUtil.isLockFile(event.getFile()))) {
            scheduleRecollectAllDependencies();
          }
          scheduleCheckDependencies(ALL_PROJECTS_CHECK_DEPENDENCIES_TASK, null);
        }
      };
    }
    return null;
  }

  /**
   * A delete counts when the deleted file's parent is in the module. A move counts when either its
   * old or its new parent is. A copy counts only by its destination, and a create by the event's
   * file itself.
   */
  private boolean affectsMyModule(@NotNull VFileEvent event) {
    return event instanceof VFileDeleteEvent && isFromMyModule(((VFileDeleteEvent)event).getFile().getParent()) ||
           event instanceof VFileMoveEvent && (isFromMyModule(((VFileMoveEvent)event).getOldParent()) || isFromMyModule(((VFileMoveEvent)event).getNewParent())) ||
           event instanceof VFileCopyEvent && isFromMyModule(((VFileCopyEvent)event).getNewParent()) ||
           event instanceof VFileCreateEvent && isFromMyModule(event.getFile());
  }

  public void scheduleDepEnsureNeededCheckForAllProjects() {
    myCheckStatusQueue.queue(new Update(ALL_PROJECTS_DEP_STATUS_TASK) {
      @Override
      public void run() {
        // If a write action cancels the read task, onCancel queues this same method again, so the
        // check is retried instead of lost.
        scheduleSmartReadActionWithWriteActionPriority(
          myModule.getProject(),
          () -> isNotDisposed(), () -> scheduleDepEnsureNeededCheckForAllProjects(), indicator -> checkAllDepProjects(indicator)
        );
      }
    });
  }

  private void checkAllDepProjects(@NotNull ProgressIndicator indicator) {
    GlobalSearchScope scope = myModule.getModuleContentScope();
    // Lock files are looked up by exact name within the module's content scope only.
    Collection<VirtualFile> lockFiles = FilenameIndex.getVirtualFilesByName("Gopkg.lock", scope);
    Set<VirtualFile> depProjectRoots = new HashSet<>();
    for (VirtualFile lockFile : lockFiles) {
      VirtualFile possibleDepProjectRoot = lockFile.getParent();
      boolean onGoSources = GoDepUtil.isDepProjectRoot(myModule, possibleDepProjectRoot);
      if (onGoSources) {
        depProjectRoots.add(possibleDepProjectRoot);
      }
      indicator.checkCanceled();
    }
    // Notifications for roots that are not in this set are dropped before the per-root checks run.
    myDepNotificationsManager.retainAllNotifications(depProjectRoots);

    for (VirtualFile depProjectRoot : depProjectRoots) {
      GoDepUtil.checkDepEnsureNeeded(myModule, depProjectRoot, depNeeded -> {
        // Only an explicit TRUE marks the project out of sync; FALSE or null clears all of that
        // root's notifications.
        if (Boolean.TRUE.equals(depNeeded)) {
          myDepNotificationsManager.showNotification(depProjectRoot, GoDepNotificationsManager.DepNotificationType.OUT_OF_SYNC);
        }
        else {
          myDepNotificationsManager.removeAllNotifications(depProjectRoot);
        }
        if (LOG.isTraceEnabled()) {
          LOG.trace("dep status: " + depProjectRoot.getPath() + ", out of sync: " + Boolean.TRUE.equals(depNeeded));
        }
      });
      indicator.checkCanceled();
    }
  }

  private boolean isFromMyModule(@Nullable VirtualFile virtualFile) {
    // A null file gives false, which lets callers pass getParent() or a possibly null event file
    // directly.
    return virtualFile != null && myModuleRootManager.getFileIndex().isInContent(virtualFile);
  }

  private void scheduleRecollectAllDependencies() {
    // Deactivating first holds back dependency checks queued from now on until recollection has
    // finished and activates the queue again.
    myCheckDependenciesQueue.deactivate();

    myCollectDependenciesAlarm.addRequest(() -> {
      scheduleSmartReadActionWithWriteActionPriority(
        myModule.getProject(),
        () -> isNotDisposed(),
        () -> scheduleRecollectAllDependencies(),
        indicator -> {
          // activate() runs only after recollection returns. A cancel reschedules recollection,
          // which deactivates the queue again.
          myDepStatusChecker.recollectAllDependencies(indicator);
          myCheckDependenciesQueue.activate();
        }
      );
    }, 500);
  }

  private void scheduleCheckDependencies(@NotNull String taskKey, @Nullable VirtualFile contextFile) {
    myCheckDependenciesQueue.queue(new Update(taskKey) {
      @Override
      public void run() {
        scheduleSmartReadActionWithWriteActionPriority(
          myModule.getProject(),
          () -> isNotDisposed(),
          () -> scheduleCheckDependencies(taskKey, contextFile),
          indicator -> {
            // A per-file check narrows the work to the dep project root that encloses the file; a
            // null context checks every dep project.
            if (contextFile != null) {
              VirtualFile rootDepProject = GoDepUtil.findParentDepProjectRoot(myModule, contextFile);
              myDepStatusChecker.checkDepProjectDependencies(rootDepProject, indicator);
            }
            else {
              myDepStatusChecker.checkAllDepProjectsDependencies(indicator);
            }
          });
      }
    });
  }

  /**
   * Executes some heavy background job represented by {@link Consumer} in smart mode under read lock with write action priority,
   * returns immediately if the validity condition does not hold.
   *
   * @param project      project context
   * @param isStillValid condition for checking that project is valid, for instance {@link #isNotDisposed()}
   * @param onCancel     action to be run if current task is canceled
   * @param action       action that is executed under background process with read lock
   */
  private static void scheduleSmartReadActionWithWriteActionPriority(@NotNull Project project,
                                                                     @NotNull Supplier<Boolean> isStillValid,
                                                                     @NotNull Runnable onCancel,
                                                                     @NotNull Consumer<ProgressIndicator> action) {
    // Validity is tested here, again when the background process starts, and again inside the read
    // action, because time passes between these points and the module may be disposed in between.
    if (Boolean.FALSE.equals(isStillValid.get())) return;
    // The platform cancels this read task when a write action is requested, and onCanceled then
    // reruns onCancel.
    ProgressIndicatorUtils.scheduleWithWriteActionPriority(new ReadTask() {
      @Override
      public Continuation runBackgroundProcess(@NotNull ProgressIndicator indicator)
        throws ProcessCanceledException {
        if (Boolean.FALSE.equals(isStillValid.get())) {
          return null;
        }
        return DumbService.getInstance(project).runReadActionInSmartMode(() -> performInReadAction(indicator));
      }

      @Nullable
      @Override
      public Continuation performInReadAction(@NotNull ProgressIndicator indicator)
        throws ProcessCanceledException {
        if (Boolean.FALSE.equals(isStillValid.get())) {
          return null;
        }
        action.accept(indicator);
        // A null continuation means nothing is left to run once the read action is over.
        return null;
      }

      @Override
      public void onCanceled(@NotNull ProgressIndicator indicator) {
        onCancel.run();
      }
    });
  }

  private boolean isNotDisposed() {
    // Both the module and its project are checked, since either can be disposed on its own.
    return !myModule.isDisposed() && !myModule.getProject().isDisposed();
  }

}
