/*
 * Takes a thread dump from the current Delve debug process and shows it as a closable tab in the
 * debugger UI. actionPerformed queues a cancellable background task that requests the dump and
 * then builds the panel on the UI thread. ContentSelectionListener records which dump tab was last
 * selected, and the next dump reuses that tab's filter settings.
 */
package com.selradex.actions.debugger;

import com.selradex.dlv.DlvDebugProcess;
import com.selradex.dlv.DlvVm;
import com.selradex.dlv.dump.DlvDumpPanel;
import com.selradex.dlv.dump.DlvThreadDump;
import com.selradex.i18n.GoBundle;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.impl.RunnerContentUi;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;
import com.intellij.util.text.DateFormatUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.impl.XDebuggerManagerImpl;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

public class DlvDumpAction extends AnAction implements DumbAware{
  @Override
  public void update(@NotNull AnActionEvent e) {
    DlvDebugProcess process = DlvDebugProcess.getCurrentProcess(e);
    if (process == null) {
      e.getPresentation().setEnabledAndVisible(false);
    }
    else {
      e.getPresentation().setVisible(true);
      // Stays visible but greyed out while the process reports a dump already in progress.
      e.getPresentation().setEnabled(!process.isThreadDumpInProgress());
    }
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final Project project = e.getData(CommonDataKeys.PROJECT);
    DlvDebugProcess debugProcess = DlvDebugProcess.getCurrentProcess(e);
    if (debugProcess == null) {
      return;
    }

    DlvThreadDump lastSelectedDump = debugProcess.getLastSelectedDump();
    // Filter of the previously selected dump tab, or null when there is none, so a new dump opens
    // with the same filter.
    DlvThreadDump.UiFilterSettings filter = lastSelectedDump != null ? lastSelectedDump.getUiFilterSettings() : null;

    new Task.Backgroundable(e.getProject(), GoBundle.message("go.debugger.create.dump.background.task.title"), true,
                            PerformInBackgroundOption.ALWAYS_BACKGROUND) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        indicator.setIndeterminate(true);
        // The indicator is passed to the dump request, and the then step returns the dump
        // unchanged so the promise still yields it to blockingGet below.
        Promise<DlvThreadDump> promise = debugProcess.getThreadDump(indicator).then(
          (dump) -> {
            if (dump != null) {
              // UI work is posted to the event thread in a non-modal state; a null dump adds no
              // tab but is still passed on.
              ApplicationManager.getApplication().invokeLater(
                () -> {
                  XDebugSession session = debugProcess.getSession();
                  RunnerLayoutUi ui = session.getUI();
                  final DlvDumpPanel panel = new DlvDumpPanel(session.getProject(), dump, filter);

                  String time = DateFormatUtil.formatTimeWithSeconds(System.currentTimeMillis());
                  final String threadDumpName =
                    dump.isIncomplete() ? GoBundle.message("go.debugger.thread.dump.incomplete.display.name", time)
                                        : GoBundle.message("go.debugger.thread.dump.display.name", time);

                  Content content = ui.createContent(dump.getId(), panel, threadDumpName, null, null);
                  content.putUserData(RunnerContentUi.LIGHTWEIGHT_CONTENT_MARKER, true);
                  content.setCloseable(true);
                  content.setDescription(threadDumpName);

                  ui.addContent(content);
                  // The content is the listener's parent disposable, so the listener goes away
                  // with the tab.
                  ui.addListener(new ContentSelectionListener(debugProcess, content, dump), content);
                  ui.selectAndFocus(content, true, true);
                  // Closing the tab disposes the panel along with it.
                  Disposer.register(content, panel);
                },
                ModalityState.NON_MODAL);
            }
            return dump;
          }
        );
        // Waits in 10-second slices, so cancelling the task or stopping the session ends the loop
        // within about 10 seconds. A resolved promise and a failed one both end the task.
        while (!indicator.isCanceled() && !debugProcess.getSession().isStopped()) {
          try {
            promise.blockingGet(10, TimeUnit.SECONDS);
            return;
          }
          catch (TimeoutException ignored) {
            // Ignore. Check isCanceled flag
          }
          catch (ExecutionException ignored) {
            return;
          }
        }
      }

      @Override
      public void onThrowable(@NotNull Throwable error) {
        // Failures thrown from run end up here: they are logged, then shown as a warning
        // notification that uses the message or, when it is missing, the class name.
        DlvVm.LOG.warn("Error while dumping stacks", error);
        String details = error.getMessage();
        if (details == null) details = error.getClass().getName();

        Notification notification = XDebuggerManagerImpl.getNotificationGroup()
          .createNotification(GoBundle.message("go.debugger.thread.dump.error", details), NotificationType.WARNING);
        notification.notify(project);
      }
    }.queue();
  }

  /**
   * Tracks the selection of one dump tab so that a later dump can reuse its filter settings.
   */
  private static class ContentSelectionListener implements ContentManagerListener {
    private final DlvDebugProcess myDebugProcess;
    private final Content myContent;
    private final DlvThreadDump myDump;

    private ContentSelectionListener(@NotNull DlvDebugProcess debugProcess, @NotNull Content content, @NotNull DlvThreadDump dump) {
      myDebugProcess = debugProcess;
      myContent = content;
      myDump = dump;
    }

    @Override
    public void selectionChanged(@NotNull ContentManagerEvent event) {
      // Events for other tabs are ignored, and only an add operation on this tab records it as the
      // last selected dump.
      if (event.getContent() == myContent && event.getOperation() == ContentManagerEvent.ContentOperation.add) {
        myDebugProcess.setLastSelectedDump(myDump);
      }
    }
  }
}
