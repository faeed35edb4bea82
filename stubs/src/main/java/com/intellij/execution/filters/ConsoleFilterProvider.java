// Stand-in for the host: ConsoleFilterProvider, contributes console filters for a project.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface ConsoleFilterProvider {
  Filter @NotNull [] getDefaultFilters(@NotNull Project project);
}
