// Stand-in for the host: DumbService, tells whether a project's indexes are being built ("dumb mode").
package com.intellij.openapi.project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.util.Computable;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/** The host sets dumb mode while it builds the indexes ({@link #setDumb}); the project starts smart. */
@Service
public final class DumbService {
  public static final Topic<DumbModeListener> DUMB_MODE = new Topic<>("dumb mode", DumbModeListener.class);

  private final Project myProject;
  private final List<Runnable> myRunWhenSmart = new CopyOnWriteArrayList<>();
  private volatile boolean myDumb;

  public DumbService(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull DumbService getInstance(@NotNull Project project) {
    return project.getService(DumbService.class);
  }

  public static boolean isDumb(@NotNull Project project) {
    return getInstance(project).isDumb();
  }

  public boolean isDumb() {
    return myDumb;
  }

  /** Runs at once when smart, else when dumb mode ends. */
  public void runWhenSmart(@NotNull Runnable runnable) {
    if (myDumb) myRunWhenSmart.add(runnable);
    else runnable.run();
  }

  public void waitForSmartMode() {
    synchronized (this) {
      while (myDumb) {
        try {
          wait();
        }
        catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }

  public <T> T runReadActionInSmartMode(@NotNull Computable<T> computable) {
    waitForSmartMode();
    return ApplicationManager.getApplication().runReadAction(computable);
  }

  public void runReadActionInSmartMode(@NotNull Runnable runnable) {
    waitForSmartMode();
    ApplicationManager.getApplication().runReadAction(runnable);
  }

  /** Runs the activity with the indexes kept as they are (the stand-in host does not index in the background). */
  public void suspendIndexingAndRun(@Nls @NotNull String activityName, @NotNull Runnable activity) {
    activity.run();
  }

  public interface DumbModeListener {
    default void exitDumbMode() {
    }
  }
}
