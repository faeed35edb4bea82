/*
 * Schedules background work that reads project data under a read action, waits for indexing to
 * end, and yields to write actions by being cancelled and scheduled again.
 */
package com.selradex.tools;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.util.ProgressIndicatorUtils;
import com.intellij.openapi.progress.util.ReadTask;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Running the checks of external tool integrations.
 */
public final class GoToolsUtil {
  private GoToolsUtil() {
  }

  /**
   * Runs the task in the background in a read action once indexes are ready; a write action
   * cancels it, and then it is started again.
   */
  public static void backgroundRepeatableSmartReadActionWithWriteActionPriority(@NotNull Project project,
                                                                                @NotNull Consumer<? super ProgressIndicator> task) {
    ProgressIndicatorUtils.scheduleWithWriteActionPriority(new ReadTask() {
      @Override
      public @Nullable Continuation runBackgroundProcess(@NotNull ProgressIndicator indicator) throws ProcessCanceledException {
        if (project.isDisposed()) return null;
        // runReadActionInSmartMode waits for dumb mode to end, then calls performInReadAction
        // under the read lock; returning null means no continuation runs afterwards.
        return DumbService.getInstance(project).runReadActionInSmartMode(() -> performInReadAction(indicator));
      }

      @Override
      public @Nullable Continuation performInReadAction(@NotNull ProgressIndicator indicator) throws ProcessCanceledException {
        // Disposal is checked again because the project may close while waiting for smart mode.
        if (!project.isDisposed()) task.consume(indicator);
        return null;
      }

      @Override
      public void onCanceled(@NotNull ProgressIndicator indicator) {
        // Rescheduling with the same task runs it again from the start, so the task must cope with
        // running more than once; a disposed project ends the loop.
        if (!project.isDisposed()) backgroundRepeatableSmartReadActionWithWriteActionPriority(project, task);
      }
    });
  }
}
