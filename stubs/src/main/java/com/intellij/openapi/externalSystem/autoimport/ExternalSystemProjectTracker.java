// Stand-in for the host: ExternalSystemProjectTracker, reloads registered external projects when they are marked dirty.
package com.intellij.openapi.externalSystem.autoimport;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

/** A reload always counts as one with undefined modifications: the stand-in host does not track settings files. */
@Service
public final class ExternalSystemProjectTracker {
  private final Map<ExternalSystemProjectId, ExternalSystemProjectAware> myProjects = new ConcurrentHashMap<>();
  private final Set<ExternalSystemProjectId> myDirty = ConcurrentHashMap.newKeySet();

  public ExternalSystemProjectTracker(@NotNull Project project) {
  }

  public static @NotNull ExternalSystemProjectTracker getInstance(@NotNull Project project) {
    return project.getService(ExternalSystemProjectTracker.class);
  }

  public void register(@NotNull ExternalSystemProjectAware projectAware, @NotNull Disposable parentDisposable) {
    ExternalSystemProjectId id = projectAware.getProjectId();
    myProjects.put(id, projectAware);
    Disposer.register(parentDisposable, () -> {
      myProjects.remove(id);
      myDirty.remove(id);
    });
  }

  /** Loads the project for the first time. */
  public void activate(@NotNull ExternalSystemProjectId id) {
    markDirty(id);
    scheduleProjectRefresh();
  }

  public void markDirty(@NotNull ExternalSystemProjectId id) {
    if (myProjects.containsKey(id)) myDirty.add(id);
  }

  /** Reloads the dirty projects on a pooled thread. */
  public void scheduleProjectRefresh() {
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      // Runs at once on a pooled thread, and each dirty id is removed before its reload, so an id
      // marked twice before this runs reloads only once.
      for (ExternalSystemProjectId id : myDirty) {
        myDirty.remove(id);
        ExternalSystemProjectAware projectAware = myProjects.get(id);
        if (projectAware != null) projectAware.reloadProject(UNDEFINED_RELOAD);
      }
    });
  }

  private static final ExternalSystemSettingsFilesReloadContext NO_FILES = new ExternalSystemSettingsFilesReloadContext() {
    @Override
    public @NotNull Set<String> getUpdated() {
      return Set.of();
    }

    @Override
    public @NotNull Set<String> getCreated() {
      return Set.of();
    }

    @Override
    public @NotNull Set<String> getDeleted() {
      return Set.of();
    }
  };

  private static final ExternalSystemProjectReloadContext UNDEFINED_RELOAD = new ExternalSystemProjectReloadContext() {
    @Override
    public boolean getHasUndefinedModifications() {
      return true;
    }

    @Override
    public @NotNull ExternalSystemSettingsFilesReloadContext getSettingsFilesContext() {
      return NO_FILES;
    }
  };
}
