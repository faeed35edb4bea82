// Stand-in for the host: Executor, a way to run a configuration (run, debug, ...), known by its id.
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class Executor {
  public abstract @NotNull String getId();

  public abstract @NotNull String getToolWindowId();

  public abstract @NotNull Icon getToolWindowIcon();

  public abstract @NotNull Icon getIcon();

  public abstract @Nullable Icon getDisabledIcon();

  public abstract String getDescription();

  public abstract @NotNull String getActionName();

  public abstract @NotNull String getStartActionText();

  public abstract String getContextActionId();

  public abstract @Nullable String getHelpId();

  public boolean isApplicable(@NotNull Project project) {
    return true;
  }
}
