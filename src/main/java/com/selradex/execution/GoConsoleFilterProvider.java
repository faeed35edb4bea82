/*
 * Supplies a Go console filter only to projects with at least one Go module; other projects get no
 * filters at all.
 */
package com.selradex.execution;

import com.selradex.sdk.GoSdkUtil;
import com.intellij.execution.filters.ConsoleFilterProvider;
import com.intellij.execution.filters.Filter;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class GoConsoleFilterProvider implements ConsoleFilterProvider {
  @Override
  public Filter @NotNull [] getDefaultFilters(@NotNull Project project) {
    if (!GoSdkUtil.getGoModules(project).isEmpty()) {
      // A new filter is built on each call, bound to the given project.
      return new Filter[]{new GoConsoleFilter(project)};
    }
    return Filter.EMPTY_ARRAY;
  }
}
