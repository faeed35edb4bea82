// Stand-in for the host: XLineBreakpointType, a kind of breakpoint that sits on a line.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XLineBreakpointType<P extends XBreakpointProperties> extends XBreakpointType<XLineBreakpoint<P>, P> {
  protected XLineBreakpointType(@NotNull String id, @NotNull String title) {
    super(id, title);
  }

  public boolean canPutAt(@NotNull VirtualFile file, int line, @NotNull Project project) {
    return false;
  }

  public abstract @Nullable P createBreakpointProperties(@NotNull VirtualFile file, int line);

  /** What the breakpoint's condition is edited with; none by default. */
  public @Nullable XDebuggerEditorsProvider getEditorsProvider(@NotNull XLineBreakpoint<P> breakpoint, @NotNull Project project) {
    return null;
  }

  @Override
  public String getDisplayText(XLineBreakpoint<P> breakpoint) {
    return breakpoint.getPresentableFilePath() + ":" + (breakpoint.getLine() + 1);
  }
}
