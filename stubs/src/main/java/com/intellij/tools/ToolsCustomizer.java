// Stand-in for the host: ToolsCustomizer, may change the command line of an external tool before it runs.
package com.intellij.tools;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.actionSystem.DataContext;

import org.jetbrains.annotations.NotNull;

public abstract class ToolsCustomizer {
  public abstract @NotNull GeneralCommandLine customizeCommandLine(@NotNull DataContext dataContext, @NotNull GeneralCommandLine commandLine);
}
