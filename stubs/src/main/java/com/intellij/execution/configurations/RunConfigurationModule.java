// Stand-in for the host: RunConfigurationModule, the module a run configuration runs in.
package com.intellij.execution.configurations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This stub holds the Module object itself, while IntelliJ's class keeps a module pointer that
 * getModule resolves.
 */
public class RunConfigurationModule {
  private final Project myProject;
  private Module myModule;

  public RunConfigurationModule(@NotNull Project project) {
    myProject = project;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @Nullable Module getModule() {
    return myModule;
  }

  public void setModule(@Nullable Module module) {
    myModule = module;
  }
}
