// Stand-in for the host: ActionUtil, helpers for running actions.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.AnActionResult;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class ActionUtil {
  private ActionUtil() {
  }

  /** Computes in a read action under a progress indicator, in this thread. */
  public static <T> T underModalProgress(@NotNull Project project, @Nls @NotNull String progressTitle,
                                         @NotNull ThrowableComputable<T, RuntimeException> computable) {
    ThrowableComputable<T, RuntimeException> inReadAction =
      () -> ApplicationManager.getApplication().runReadAction((Computable<T>)computable::compute);
    return ProgressManager.getInstance().runProcessWithProgressSynchronously(inReadAction, progressTitle, true, project);
  }

  /**
   * Performs the action as the host does for a shortcut, menu item or button: the application's {@link AnActionListener}s are
   * told after, with how it ended.
   */
  public static void performActionDumbAwareWithCallbacks(@NotNull AnAction action, @NotNull AnActionEvent event) {
    AnActionListener publisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(AnActionListener.TOPIC);
    Throwable failure = null;
    try {
      action.actionPerformed(event);
    }
    catch (RuntimeException | Error e) {
      failure = e;
      throw e;
    }
    finally {
      publisher.afterActionPerformed(action, event, new AnActionResult(failure));
    }
  }
}
