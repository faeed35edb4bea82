// Stand-in for the host: XAttachDebugger, a debugger that can attach to a running process.
package com.intellij.xdebugger.attach;

import org.jetbrains.annotations.NotNull;

public interface XAttachDebugger {
  @NotNull String getDebuggerDisplayName();
}
