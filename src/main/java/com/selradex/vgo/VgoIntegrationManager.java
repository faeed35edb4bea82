/*
 * Project service that turns dependency tracking on and off for the project's Go modules. When the
 * project opens, it enables tracking once startup finishes if the settings allow it. It also
 * follows later settings changes to enable or disable tracking. The inner state keeps one status
 * tracker per Go module, a notifier for absent mod files and a message bus connection. That
 * connection re-syncs the trackers when a module's Go support or roots change. All state methods
 * are synchronized on the state object, and the state is disposed with this manager.
 */
package com.selradex.vgo;

import com.selradex.project.GoModuleSettings;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.intellij.ProjectTopics;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.impl.CoreProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.testFramework.TestModeFlags;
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

public class VgoIntegrationManager implements Disposable {
  @NotNull
  private final Project myProject;
  private final VgoIntegrationState myState;

  /**
   * A JVM system property; when set to true, enableVgoIntegration returns without doing anything.
   */
  private static final String VGO_DISABLE_STATUS_TRACKING = "go.vgo.disable.status.tracking";

  /**
   * Specifies whether running go vgo dependency trackers should be disabled in the tests
   */
  public static final Key<Boolean> DISABLE_TRACKERS = Key.create("VgoIntegrationManager.DISABLE_TRACKERS");

  public VgoIntegrationManager(@NotNull Project project) {
    myState = new VgoIntegrationState(project);
    myProject = project;
  }

  @NotNull
  public static VgoIntegrationManager getInstance(@NotNull Project project) {
    VgoIntegrationManager service = project.getService(VgoIntegrationManager.class);
    return service;
  }

  @Nullable
  public VgoStatusTracker getTracker(@Nullable Module module) {
    // Null when the module is not tracked, including while integration is disabled.
    return myState.myVgoModules.get(module);
  }

  /**
   * Called only through VgoIntegrationProjectManagerListener when the project opens.
   */
  private void projectOpened() {
    StartupManager.getInstance(myProject).runAfterOpened(() -> {
      if (VgoProjectSettings.getInstance(myProject).isIntegrationEnabled()) {
        myState.enableVgoIntegration();
      }
    });
    // The connection is tied to this manager, so it is dropped when the service is disposed.
    myProject.getMessageBus().connect(this).subscribe(VgoProjectSettings.VGO_INTEGRATION_TOPIC, (VgoProjectSettings.IntegrationListener)() -> {
      if (VgoProjectSettings.getInstance(myProject).isIntegrationEnabled()) {
        myState.enableVgoIntegration();
      }
      else {
        myState.disableVgoIntegration();
      }
    });
  }

  @Override
  public void dispose() {
  }

  private final class VgoIntegrationState implements Disposable {
    private final Project myProject;
    private final Map<Module, VgoStatusTracker> myVgoModules;
    private VgoModFileIsAbsentNotificationManager myModFilesTracker;
    private MessageBusConnection myModulesTrackingConnection;

    private VgoIntegrationState(@NotNull Project project) {
      myVgoModules = new HashMap<>();
      myProject = project;
      // Registered as a child of the manager, so disposing the manager runs dispose below and
      // tears down all trackers.
      Disposer.register(VgoIntegrationManager.this, this);
    }

    private synchronized void enableVgoIntegration() {
      // Tracking is skipped when the project is gone, the system property is set or the test flag
      // is on.
      if (myProject.isDisposed() || Boolean.getBoolean(VGO_DISABLE_STATUS_TRACKING) || TestModeFlags.is(DISABLE_TRACKERS)) {
        return;
      }
      // Already enabled means tracking is running, so this only re-syncs the tracked modules.
      // Because enabled means at least one tracker exists, a project with no Go modules goes
      // through full setup again on each call.
      if (alreadyEnabled()) {
                // In headless mode with synchronous tasks the sync runs inline; otherwise it runs
                // on the non-urgent background executor.
                if (ApplicationManager.getApplication().isHeadlessEnvironment() && !CoreProgressManager.shouldKeepTasksAsynchronousInHeadlessMode()) {
          updateTrackedModules();
        } else {
          NonUrgentExecutor.getInstance().execute(this::updateTrackedModules);
        }
        return;
      }

      // Given this state as its parent disposable.
      myModFilesTracker = new VgoModFileIsAbsentNotificationManager(myProject, this);

      Collection<Module> modules = GoSdkUtil.getGoModules(myProject);
      for (Module module : modules) {
        trackModule(module);
      }

      // Parented to the state as well; updateTrackedModules treats a null or disposed connection
      // as disabled.
      myModulesTrackingConnection = myProject.getMessageBus().connect(this);
      // A module gaining Go support is tracked, and one losing it is untracked and removed from
      // the map.
      myModulesTrackingConnection.subscribe(GoModuleSettings.GO_SUPPORT_TOPIC, (GoModuleSettings.GoSupportListener)(module, goInitialized) -> {
        if (GoSdkService.getInstance(module.getProject()).isGoModule(module)) {
          trackModule(module);
        }
        else {
          untrackModule(module, true);
        }
      });
      myModulesTrackingConnection.subscribe(ProjectTopics.PROJECT_ROOTS, new ModuleRootListener() {
        @Override
        public void rootsChanged(@NotNull ModuleRootEvent event) {
                    if (ApplicationManager.getApplication().isHeadlessEnvironment() && !CoreProgressManager.shouldKeepTasksAsynchronousInHeadlessMode()) {
            updateTrackedModules();
          } else {
            NonUrgentExecutor.getInstance().execute(VgoIntegrationState.this::updateTrackedModules);
          }
        }
      });
    }

    /**
     * The listener connection is cut before the trackers are disposed, so no event re-adds a
     * module during teardown.
     */
    private synchronized void disableVgoIntegration() {
      if (!alreadyEnabled()) {
        return;
      }
      if (myModFilesTracker != null) {
        Disposer.dispose(myModFilesTracker);
        myModFilesTracker = null;
      }
      if (myModulesTrackingConnection != null) {
        myModulesTrackingConnection.disconnect();
        myModulesTrackingConnection = null;
      }
      // Passes false so the map is not changed while forEach walks it; the clear that follows
      // empties it in one step.
      myVgoModules.forEach((module, components) -> untrackModule(module, false));
      myVgoModules.clear();
    }

    /**
     * Defined only by the map, so disabling must clear it for a later enable to set up again.
     */
    private synchronized boolean alreadyEnabled() {
      return !myVgoModules.isEmpty();
    }

    private synchronized void updateTrackedModules() {
      if (myModulesTrackingConnection == null || Disposer.isDisposed(myModulesTrackingConnection)) {
        // Vgo integration is disabled
        return;
      }
      Set<Module> currentModules = new HashSet<>(GoSdkUtil.getGoModules(myProject));
      // Disconnect trackers for all modules that are no longer Go modules
      ContainerUtil.filter(myVgoModules, (@NotNull Module module) -> !currentModules.contains(module))
          .forEach((module, components) -> untrackModule(module, true));
      // Add trackers for all Go modules that are not tracked yet
      currentModules.forEach(this::trackModule);
    }

    private synchronized void trackModule(@NotNull Module module) {
      // Creates a tracker from the module only when none exists; an update is scheduled for new
      // and existing trackers alike.
      VgoStatusTracker tracker = myVgoModules.computeIfAbsent(module, VgoStatusTracker::new);
      tracker.scheduleUpdatingDependenciesOfAllModules();
    }

    private synchronized void untrackModule(@NotNull Module module, boolean remove) {
      // With remove false the entry stays in the map, and the caller is expected to clear it.
      VgoStatusTracker tracker = remove ? myVgoModules.remove(module) : myVgoModules.get(module);
      if (tracker != null) {
        Disposer.dispose(tracker);
      }
    }

    @Override
    public void dispose() {
      disableVgoIntegration();
    }
  }

  /**
   * Project listener that forwards the open event to the project's service instance.
   */
  public static final class VgoIntegrationProjectManagerListener implements ProjectManagerListener {
    @Override
    public void projectOpened(@NotNull Project project) {
      getInstance(project).projectOpened();
    }
  }
}
