// Stand-in for the host: XLineBreakpoint, a breakpoint on a line of a file.
package com.intellij.xdebugger.breakpoints;

import com.intellij.xdebugger.XSourcePosition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XLineBreakpoint<P extends XBreakpointProperties> extends XBreakpoint<P> {
  int getLine();

  @NotNull String getPresentableFilePath();

  @Nullable XSourcePosition getSourcePosition();
}
