// Stand-in for the host: StartupManager, runs work once a project is opened.
package com.intellij.openapi.startup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/** The host calls {@link #projectOpened} when the project is open; work asked for earlier waits until then. */
@Service
public final class StartupManager {
  private final Project myProject;
  private final List<Runnable> myPending = new CopyOnWriteArrayList<>();
  private volatile boolean myOpened;

  public StartupManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull StartupManager getInstance(@NotNull Project project) {
    return project.getService(StartupManager.class);
  }

  public void runAfterOpened(@NotNull Runnable runnable) {
    if (myOpened) runnable.run();
    else myPending.add(runnable);
  }

  public void runWhenProjectIsInitialized(@NotNull Runnable runnable) {
    runAfterOpened(runnable);
  }

  /** Marks the project opened and runs the work that waited for it, in the order it was asked for. */
  public void projectOpened() {
    myOpened = true;
    for (Runnable runnable : myPending) {
      myPending.remove(runnable);
      runnable.run();
    }
  }
}
