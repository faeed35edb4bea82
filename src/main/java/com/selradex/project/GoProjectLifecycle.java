package com.selradex.project;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells when a new project is still being set up (a wizard is filling it), so that work which needs
 * the finished project waits for it.
 */
public final class GoProjectLifecycle {
  private static final Key<List<Runnable>> PENDING = Key.create("GoProjectLifecycle.PENDING");

  private GoProjectLifecycle() {
  }

  public static void fireProjectSetupStartEvent(@NotNull Project project) {
    synchronized (PENDING) {
      if (project.getUserData(PENDING) == null) project.putUserData(PENDING, new ArrayList<>());
    }
  }

  public static void fireProjectSetupFinishEvent(@NotNull Project project) {
    List<Runnable> pending;
    synchronized (PENDING) {
      pending = project.getUserData(PENDING);
      project.putUserData(PENDING, null);
    }
    if (pending != null) {
      for (Runnable runnable : pending) {
        runnable.run();
      }
    }
  }

  /**
   * Runs now when no setup is going on, else when it finishes.
   */
  public static void runWhenProjectSetupFinished(@NotNull Project project, @NotNull Runnable runnable) {
    synchronized (PENDING) {
      List<Runnable> pending = project.getUserData(PENDING);
      if (pending != null) {
        pending.add(runnable);
        return;
      }
    }
    runnable.run();
  }
}
