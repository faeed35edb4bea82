/*
 * Module holder for Go run configurations, adding nothing beyond the base class's project
 * constructor.
 */
package com.selradex.execution;

import com.intellij.execution.configurations.RunConfigurationModule;
import com.intellij.openapi.project.Project;

public class GoModuleBasedConfiguration extends RunConfigurationModule {
  public GoModuleBasedConfiguration(Project project) {
    super(project);
  }
}
