// Stand-in for the host: RejectErrorReporter, tells the user a debugger command was refused.
package org.jetbrains.debugger;

import com.intellij.notification.NotificationType;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.impl.XDebuggerManagerImpl;
import org.jetbrains.annotations.NotNull;

public class RejectErrorReporter {
  public RejectErrorReporter(@NotNull XDebugSession session, @NotNull String description) {
    XDebuggerManagerImpl.getNotificationGroup().createNotification(description, NotificationType.ERROR).notify(session.getProject());
  }
}
