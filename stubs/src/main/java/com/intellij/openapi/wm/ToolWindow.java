// Stand-in for the host: ToolWindow, a window docked at the side of the main frame.
package com.intellij.openapi.wm;

import org.jetbrains.annotations.NotNull;

public interface ToolWindow {
  boolean isVisible();

  @NotNull ToolWindowAnchor getAnchor();
}
