/*
 * Per-project service that switches dep status tracking on and off. The project-open listener
 * calls projectOpened. That method enables tracking once the project is initialized, if settings
 * allow, and then follows the settings topic to enable or disable it. The nested
 * DepIntegrationState maps each tracked Go module to a GoDepStatusTracker. Each tracker's own
 * notifications manager is the parent disposable of its document, PSI and async file listeners, so
 * disposing that manager detaches it. While enabled, the state also follows Go-support and root
 * changes to keep the map in line with the project's Go modules.
 */
package com.selradex.dep;

import com.selradex.project.GoModuleSettings;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.intellij.ProjectTopics;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.EditorEventMulticaster;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiManager;
import com.intellij.util.SystemProperties;
import com.intellij.util.concurrency.NonUrgentExecutor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDepIntegrationManager implements Disposable {
  @NotNull private final Project myProject;
  private final DepIntegrationState myState;
  /**
   * System property which, when true, makes enableDepIntegration return before tracking any
   * module.
   */
  private static final String DEP_DISABLE_STATUS_TRACKING = "go.dep.disable.status.tracking";

  public GoDepIntegrationManager(@NotNull Project project) {
    // The state registers itself as a Disposer child of this manager. Disposing the manager
    // therefore disposes the state, which disables integration.
    myState = new DepIntegrationState(project, this);
    myProject = project;
  }

  @NotNull
  public static GoDepIntegrationManager getInstance(@NotNull Project project) {
    return project.getService(GoDepIntegrationManager.class);
  }

  private void projectOpened() {
    // The first enable is deferred until the project is initialized, because it walks the
    // project's Go modules.
    StartupManager.getInstance(myProject).runWhenProjectIsInitialized(() -> {
      if (GoDepProjectSettings.getInstance(myProject).isIntegrationEnabled()) {
        myState.enableDepIntegration();
      }
    });

    // The connection is bound to this manager's lifetime. Each settings change re-reads the flag
    // and enables or disables to match it.
    myProject.getMessageBus().connect(this).subscribe(GoDepProjectSettings.DEP_INTEGRATION_TOPIC, () -> {
      if (GoDepProjectSettings.getInstance(myProject).isIntegrationEnabled()) {
        myState.enableDepIntegration();
      }
      else {
        myState.disableDepIntegration();
      }
    });
  }

  @Override
  public void dispose() {
  }

  @Nullable
  public GoDepNotificationsManager getNotificationsManager(@Nullable Module module) {
    return myState.getNotificationsManager(module);
  }

  /**
   * Forwards the platform's project-open callback to this project's service instance.
   */
  public static class GoDepIntegrationProjectManagerListener implements ProjectManagerListener {
    @Override
    public void projectOpened(@NotNull Project project) {
      GoDepIntegrationManager.getInstance(project).projectOpened();
    }
  }

  private static final class DepIntegrationState implements Disposable {
    private final Project myProject;
    /**
     * Besides holding the trackers, the map's emptiness doubles as the enabled flag used by
     * alreadyEnabled.
     */
    private final Map<Module, GoDepStatusTracker> myDepModules = new HashMap<>();

    /**
     * Non-null only between an enable and a disable. updateTrackedModules uses this to detect that
     * integration was disabled before its deferred run.
     */
    private MessageBusConnection myModulesTrackingConnection;

    private DepIntegrationState(@NotNull Project project, @NotNull Disposable parentDisposable) {
      myProject = project;
      Disposer.register(parentDisposable, this);
    }

    private synchronized void enableDepIntegration() {
      if (myProject.isDisposed()) return;
      if (alreadyEnabled()) return;
      // Each guard returns before anything is subscribed, so a refused enable leaves no connection
      // behind.
      if (SystemProperties.getBooleanProperty(DEP_DISABLE_STATUS_TRACKING, false)) return;
      EditorEventMulticaster multicaster = EditorFactory.getInstance().getEventMulticaster();
      PsiManager manager = PsiManager.getInstance(myProject);
      Collection<Module> modules = GoSdkUtil.getGoModules(myProject);
      for (Module module : modules) trackModule(module, multicaster, manager);

      myModulesTrackingConnection = myProject.getMessageBus().connect(this);
      // When Go support changes for module m, its status is re-checked. A Go module starts being
      // tracked (duplicates are ignored), and any other module is untracked and removed from the
      // map.
      myModulesTrackingConnection.subscribe(GoModuleSettings.GO_SUPPORT_TOPIC, (m, v) -> {
        boolean added = GoSdkService.getInstance(m.getProject()).isGoModule(m);
        if (added) {
          trackModule(m, multicaster, manager);
        }
        else {
          untrackModule(m, true);
        }
      });
      myModulesTrackingConnection.subscribe(ProjectTopics.PROJECT_ROOTS, new ModuleRootListener() {
        @Override
        public void rootsChanged(@NotNull ModuleRootEvent event) {
          // Root changes are handled asynchronously on NonUrgentExecutor rather than inside the
          // listener callback. The synchronized updateTrackedModules then re-checks the
          // connection.
          NonUrgentExecutor.getInstance().execute(() -> updateTrackedModules());
        }
      });
    }

    private synchronized void disableDepIntegration() {
      if (!alreadyEnabled()) return;
      if (myModulesTrackingConnection != null) {
        myModulesTrackingConnection.disconnect();
        myModulesTrackingConnection = null;
      }
      // false keeps untrackModule from removing entries while forEach walks this same map; the map
      // is cleared in one step afterwards.
      myDepModules.forEach((m, tracker) -> untrackModule(m, false));
      myDepModules.clear();
    }

    private synchronized boolean alreadyEnabled() {
      return !myDepModules.isEmpty();
    }

    private synchronized void updateTrackedModules() {
      // integration was disabled in the meantime
      if (myModulesTrackingConnection == null || Disposer.isDisposed(myModulesTrackingConnection)) return;

      EditorEventMulticaster multicaster = EditorFactory.getInstance().getEventMulticaster();
      PsiManager manager = PsiManager.getInstance(myProject);
      Set<Module> modules = new HashSet<>(GoSdkUtil.getGoModules(myProject));

      // filter builds a separate map, so untracking with removal while iterating it is allowed.
      // For example, with A and B tracked and current modules B and C, A is untracked, B gets a
      // fresh check and C starts being tracked.
      Map<Module, GoDepStatusTracker> toRemove = ContainerUtil.filter(myDepModules, module -> !modules.contains(module));
      toRemove.forEach((module, tracker) -> untrackModule(module, true));

      for (Module module : modules) {
        GoDepStatusTracker tracker = myDepModules.get(module);
        if (tracker == null) {
          trackModule(module, multicaster, manager);
        }
        else {
          tracker.scheduleDepEnsureNeededCheckForAllProjects();
        }
      }
    }

    private synchronized void trackModule(@NotNull Module module, @NotNull EditorEventMulticaster multicaster, @NotNull PsiManager psiManager) {
      // Repeated calls for a module that is already tracked are ignored, so it never gets a second
      // set of listeners.
      if (myDepModules.containsKey(module)) return;

      GoDepNotificationsManager notificationsManager = new GoDepNotificationsManagerImpl(myProject);
      GoDepStatusTracker tracker = new GoDepStatusTracker(module, notificationsManager);
      // The notifications manager is passed as the parent disposable, so disposing it in
      // untrackModule removes these listeners too.
      multicaster.addDocumentListener(tracker, notificationsManager);
      psiManager.addPsiTreeChangeListener(tracker, notificationsManager);
      VirtualFileManager.getInstance().addAsyncFileListener(tracker, notificationsManager);
      // An initial check is scheduled right away instead of waiting for the first edit or file
      // event.
      tracker.scheduleDepEnsureNeededCheckForAllProjects();
      myDepModules.put(module, tracker);
    }

    private synchronized void untrackModule(@NotNull Module module, boolean updateStateMap) {
      // With updateStateMap false the entry is only read, and the caller must clear the map
      // itself.
      GoDepStatusTracker tracker = updateStateMap ? myDepModules.remove(module) : myDepModules.get(module);
      if (tracker != null) {
        Disposer.dispose(tracker.getNotificationsManager());
      }
    }

    @Nullable
    public synchronized GoDepNotificationsManager getNotificationsManager(@Nullable Module module) {
      // Null for a null module or an untracked one, which includes every module while integration
      // is disabled.
      GoDepStatusTracker tracker = module != null ? myDepModules.get(module) : null;
      return tracker != null ? tracker.getNotificationsManager() : null;
    }

    @Override
    public void dispose() {
      // Disposal reuses the disable path, so all trackers' notifications managers and the
      // module-tracking connection are released.
      disableDepIntegration();
    }
  }
}
