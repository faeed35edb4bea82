// Stand-in for the host: XSourcePosition, a line in a file where the debugger is or stops.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface XSourcePosition {
  int getLine();

  int getOffset();

  @NotNull VirtualFile getFile();
}
