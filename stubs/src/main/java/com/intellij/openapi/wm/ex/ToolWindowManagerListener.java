// Stand-in for the host: ToolWindowManagerListener, told on a project's bus when its tool windows are shown or activated.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public interface ToolWindowManagerListener {
  Topic<ToolWindowManagerListener> TOPIC = new Topic<>("tool window events", ToolWindowManagerListener.class);

  default void stateChanged(@NotNull ToolWindowManager toolWindowManager) {
  }
}
