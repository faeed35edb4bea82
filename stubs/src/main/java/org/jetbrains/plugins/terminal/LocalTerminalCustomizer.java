// Stand-in for the host: LocalTerminalCustomizer, adjusts the shell command, environment and start folder of a local terminal.
package org.jetbrains.plugins.terminal;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.Map;

public abstract class LocalTerminalCustomizer {
  public String[] customizeCommandAndEnvironment(@NotNull Project project, String[] command, @NotNull Map<String, String> envs) {
    return command;
  }

  /** The folder the terminal starts in; by default the project's base folder. */
  protected @Nullable String getDefaultFolder(@NotNull Project project) {
    return project.getBasePath();
  }
}
