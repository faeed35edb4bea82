// Stand-in for the host: ToolWindow, a window docked at the side of the main frame.
package com.intellij.openapi.wm;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ToolWindow {
  boolean isVisible();

  /** Whether it is the window that has the focus. */
  boolean isActive();

  /** Shows the window and gives it the focus, then runs the runnable. */
  void activate(@Nullable Runnable runnable);

  @NotNull ToolWindowAnchor getAnchor();
}
