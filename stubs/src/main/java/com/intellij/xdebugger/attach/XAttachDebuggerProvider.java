// Stand-in for the host: XAttachDebuggerProvider, offers debuggers for the processes of a host.
package com.intellij.xdebugger.attach;

import com.intellij.execution.process.ProcessInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;
import java.util.List;

public interface XAttachDebuggerProvider {
  @NotNull XAttachPresentationGroup<ProcessInfo> getPresentationGroup();

  /**
   * Abstract here, so each provider must implement it; the platform's default accepts only a
   * LocalAttachHost.
   */
  boolean isAttachHostApplicable(@NotNull XAttachHost attachHost);

  @NotNull List<XAttachDebugger> getAvailableDebuggers(@NotNull Project project, @NotNull XAttachHost hostInfo,
                                                       @NotNull ProcessInfo process, @NotNull UserDataHolder contextHolder);
}
