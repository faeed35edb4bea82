/*
 * Declares a package-private breakpointReached hook that takes the hit breakpoint, an optional
 * evaluated log text and the suspend context.
 */
package com.selradex.dlv;

import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DlvBreakpointReachedCallback {
  /**
   * The body is empty, so a call has no effect; only the log text may be null.
   */
  void breakpointReached(@NotNull XBreakpoint<? extends XBreakpointProperties> breakpoint, 
                         @Nullable String evaluatedLogExpression, 
                         @NotNull DlvSuspendContext context) {}
}
