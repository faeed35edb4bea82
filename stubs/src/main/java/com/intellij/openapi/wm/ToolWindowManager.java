// Stand-in for the host: ToolWindowManager, the tool windows of a project (the stand-in host has none).
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ToolWindowManager {
  private static final ToolWindowManager INSTANCE = new ToolWindowManager();

  public static @NotNull ToolWindowManager getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  /** The tool window of that id; there are no windows without a screen. */
  public @Nullable ToolWindow getToolWindow(@Nullable String id) {
    return null;
  }
}
