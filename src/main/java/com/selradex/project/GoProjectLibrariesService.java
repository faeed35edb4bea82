/*
 * Keeps project-level GOPATH settings in the workspace file: two flags, both true by default, on
 * top of the library state that the base service handles. Each setter does nothing when the flag
 * already has the requested value. Otherwise it changes the flag and bumps the modification count
 * inside GoLibrariesUtil.updateLibraries. Only this project is listed for notification.
 */
package com.selradex.project;

import com.selradex.GoLibrariesUtil;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/**
 * The project's GOPATH settings: its own roots, whether the GOPATH of the environment is used, and
 * whether the whole GOPATH is indexed.
 */
@State(name = "GOPATH", storages = @Storage(StoragePathMacros.WORKSPACE_FILE))
public final class GoProjectLibrariesService extends GoLibrariesService<GoProjectLibrariesService.GoProjectLibrariesState> {
  @NotNull private final Project myProject;

  public GoProjectLibrariesService(@NotNull Project project) {
    super(new GoProjectLibrariesState());
    myProject = project;
  }

  public static GoProjectLibrariesService getInstance(@NotNull Project project) {
    return project.getService(GoProjectLibrariesService.class);
  }

  @Override
  protected Project @NotNull [] getProjectsToNotify() {
    // Builds a new one-element array on each call, naming only the project that owns this service.
    return new Project[]{myProject};
  }

  public boolean isUseGoPathFromSystemEnvironment() {
    return myState.isUseGoPathFromSystemEnvironment();
  }

  public void setUseGoPathFromSystemEnvironment(boolean useGoPathFromSystemEnvironment) {
    if (myState.isUseGoPathFromSystemEnvironment() != useGoPathFromSystemEnvironment) {
      // The flag write and the count bump are passed together as one callback, so they happen only
      // when updateLibraries runs it, and never one without the other.
      GoLibrariesUtil.updateLibraries(myProject, () -> {
        myState.setUseGoPathFromSystemEnvironment(useGoPathFromSystemEnvironment);
        incModificationCount();
      }, null);
    }
  }

  public boolean isIndexEntireGopath() {
    return myState.isIndexEntireGopath();
  }

  public void setIndexEntireGopath(boolean indexEntireGopath) {
    if (myState.isIndexEntireGopath() != indexEntireGopath) {
      GoLibrariesUtil.updateLibraries(myProject, () -> {
        myState.setIndexEntireGopath(indexEntireGopath);
        incModificationCount();
      }, null);
    }
  }

  public static class GoProjectLibrariesState extends GoLibrariesState {
    /**
     * These fields are volatile so that threads reading them without a lock see what a setter
     * wrote. With both defaults true, a new project uses the environment's GOPATH and indexes all
     * of it.
     */
    private volatile boolean myUseGoPathFromSystemEnvironment = true;
    private volatile boolean myIndexEntireGopath = true;

    public boolean isUseGoPathFromSystemEnvironment() {
      return myUseGoPathFromSystemEnvironment;
    }

    public void setUseGoPathFromSystemEnvironment(boolean useGoPathFromSystemEnvironment) {
      myUseGoPathFromSystemEnvironment = useGoPathFromSystemEnvironment;
    }

    public boolean isIndexEntireGopath() {
      return myIndexEntireGopath;
    }

    public void setIndexEntireGopath(boolean indexEntireGopath) {
      myIndexEntireGopath = indexEntireGopath;
    }
  }
}
