/*
 * Adds Go-specific environment variables to the command line of an external tool launched from the
 * IDE, but only when the data context has a project that contains Go modules. The environment is
 * computed by GoExecutorExtension against the command line's current effective environment. A
 * non-empty Go path entry is then prepended to whatever variable prependPathEntry names. In every
 * other case the command line is returned untouched.
 */
package com.selradex.cli;

import com.selradex.GoEnvironmentUtil;
import com.selradex.execution.extension.GoExecutorExtension;
import com.selradex.sdk.GoSdkUtil;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.tools.ToolsCustomizer;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class GoExternalToolCustomizer extends ToolsCustomizer {
  @Override
  public @NotNull GeneralCommandLine customizeCommandLine(@NotNull DataContext dataContext, @NotNull GeneralCommandLine commandLine) {
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    if (project != null && !GoSdkUtil.getGoModules(project).isEmpty()) {
      // May be null when the context has no module; it is passed on as is to both
      // GoExecutorExtension calls.
      Module contextModule = dataContext.getData(PlatformCoreDataKeys.MODULE);
      Map<String, String> goSpecificEnvironment =
        GoExecutorExtension.getGoSpecificEnvironment(project, contextModule, commandLine.getEffectiveEnvironment());
      String goSpecificPathVariable = GoExecutorExtension.getGoSpecificPathVariable(project, contextModule);
      // An empty Go path means there is nothing to prepend, so the environment's path variable is
      // left as computed.
      if (!goSpecificPathVariable.isEmpty()) {
        Couple<String> pathVar = GoEnvironmentUtil.prependPathEntry(goSpecificPathVariable, commandLine.getEffectiveEnvironment());
        // Overwrites any entry of the same name already in the Go-specific map, so the prepended
        // value wins.
        goSpecificEnvironment.put(pathVar.first, pathVar.second);
      }
      return commandLine.withEnvironment(goSpecificEnvironment);
    }
    return commandLine;
  }
}
