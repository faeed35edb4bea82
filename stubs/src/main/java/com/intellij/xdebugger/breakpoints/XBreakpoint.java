// Stand-in for the host: XBreakpoint, a breakpoint with its properties.
package com.intellij.xdebugger.breakpoints;

import com.intellij.xdebugger.XExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XBreakpoint<P extends XBreakpointProperties> {
  boolean isEnabled();

  void setEnabled(boolean enabled);

  P getProperties();

  @NotNull XBreakpointType<?, P> getType();

  @Nullable XExpression getConditionExpression();
}
