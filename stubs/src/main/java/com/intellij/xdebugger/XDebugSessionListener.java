// Stand-in for the host: XDebugSessionListener, told when a debug session pauses, resumes or stops.
package com.intellij.xdebugger;

public interface XDebugSessionListener {
  default void sessionPaused() {
  }

  default void sessionStopped() {
  }

  default void beforeSessionResume() {
  }
}
