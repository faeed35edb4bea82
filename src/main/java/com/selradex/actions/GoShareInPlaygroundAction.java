/*
 * Uploads the selected Go file's source to the Go playground and reports the resulting link.
 * update enables the action only for a Go PSI file. actionPerformed asks for confirmation and
 * captures the file text, then posts it on a pooled thread and shows either an error dialog or a
 * notification with the shared URL. The confirmation can be turned off for good through a stored
 * application-level property.
 */
package com.selradex.actions;

import com.selradex.GoNotifications;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.util.GoUtil;
import com.intellij.CommonBundle;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.ObjectUtils;
import com.intellij.util.io.HttpRequests;

import java.awt.datatransfer.StringSelection;
import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoShareInPlaygroundAction extends AnAction implements DumbAware {
  /**
   * Property key; while it is unset the confirmation is still shown.
   */
  @NonNls private static final String SHOW_SHARE_IN_PLAYGROUND_CONFIRMATION = "go.show.share.in.playground.confirmation";

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(getFile(e) != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    GoFile file = getFile(e);
    // Returns before any network work if the user declines the confirmation.
    if (project == null || file == null || !confirmShare(file)) return;
    // The text and the go2 flag are read here, before the pooled thread starts, so the background
    // code only handles plain values.
    String text = file.getText();
    boolean go2 = GoUtil.isGo2File(file.getName());
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      // Files that GoUtil classifies as go2 by their name go to a separate playground host and get
      // links on that host.
      String url = go2 ? "https://go2goplay.golang.org/share" : "https://golang.org/share";
      try {
        // The body is sent as plain text, and the whole response body is taken as the share id.
        String shareId = HttpRequests.post(url, "text/plain").connect(request -> {
          request.write(text);
          return request.readString();
        });
        // A blank reply counts as a failure even though no exception was thrown.
        if (StringUtil.isEmptyOrSpaces(shareId)) {
          String message = GoBundle.message("action.GoShareInPlaygroundAction.empty.id");
          Messages.showErrorDialog(project, GoBundle.message("action.GoShareInPlaygroundAction.error", message), CommonBundle.getErrorTitle());
        }
        else {
          String sharedUrl = go2 ? "https://go2goplay.golang.org/p/" + shareId : "https://play.golang.org/p/" + shareId;
          GoNotifications.getGeneralGroup()
            .createNotification(GoBundle.message("action.GoShareInPlaygroundAction.notification.text", sharedUrl), NotificationType.INFORMATION)
            .setListener(NotificationListener.URL_OPENING_LISTENER)
            .addAction(NotificationAction.createSimple(GoBundle.message("action.GoShareInPlaygroundAction.notification.copyUrl"),
                                                       () -> CopyPasteManager.getInstance().setContents(new StringSelection(sharedUrl))))
            .notify(project);
        }
      }
      catch (IOException exception) {
        String message = exception.getMessage();
        // Some IOExceptions carry no message, so the class name is shown instead.
        if (message == null) {
          message = exception.getClass().getName();
        }
        Messages.showErrorDialog(project, GoBundle.message("action.GoShareInPlaygroundAction.error", message), CommonBundle.getErrorTitle());
      }
    });
  }

  @Nullable
  private static GoFile getFile(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
    PsiManager psiManager = project != null ? PsiManager.getInstance(project) : null;
    // Yields null when there is no project or no file, or when the PSI file is not a GoFile.
    return ObjectUtils.tryCast(psiManager != null && file != null ? psiManager.findFile(file) : null, GoFile.class);
  }

  public boolean confirmShare(@NotNull GoFile file) {
    boolean showConfirmation = PropertiesComponent.getInstance().getBoolean(SHOW_SHARE_IN_PLAYGROUND_CONFIRMATION, true);
    if (!showConfirmation) return true;

    DialogWrapper.DoNotAskOption.Adapter doNotAskOption = new DialogWrapper.DoNotAskOption.Adapter() {
      @Override
      public void rememberChoice(boolean isSelected, int exitCode) {
        // The choice is remembered only when the box is ticked and OK is pressed, so cancelling
        // with the box ticked still asks next time. The last argument is the default value, so
        // false is stored explicitly.
        if (isSelected && exitCode == Messages.OK) {
          PropertiesComponent.getInstance().setValue(SHOW_SHARE_IN_PLAYGROUND_CONFIRMATION, false, true);
        }
      }
    };
    return Messages.showOkCancelDialog(GoBundle.message("action.GoShareInPlaygroundAction.confirmation", file.getName()), 
                                       GoBundle.message("action.GoShareInPlaygroundAction.text"), Messages.getOkButton(), Messages.getCancelButton(), 
                                       Messages.getQuestionIcon(), doNotAskOption) == Messages.OK;
  }
}
