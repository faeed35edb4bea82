// Stand-in for the host: XBreakpointListener, told on the project's message bus when the user adds a breakpoint.
package com.intellij.xdebugger.breakpoints;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public interface XBreakpointListener {
  Topic<XBreakpointListener> TOPIC = new Topic<>("XBreakpointListener", XBreakpointListener.class);

  default void breakpointAdded(@NotNull XBreakpoint<?> breakpoint) {
  }
}
