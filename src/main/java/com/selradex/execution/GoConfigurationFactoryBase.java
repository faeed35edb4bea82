/*
 * Base class for Go run configuration factories. Each subclass supplies a stable id. The generic
 * Make before-run task is disabled by default. Any template that is a Go run configuration is
 * handed to the extensions manager before it is returned. Editing stays allowed while indexes are
 * being built.
 */
package com.selradex.execution;

import com.selradex.execution.extension.GoRunConfigurationExtensionsManager;
import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.RunManager;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public abstract class GoConfigurationFactoryBase extends ConfigurationFactory {

  protected GoConfigurationFactoryBase(ConfigurationType type) {
    super(type);
  }

  @NotNull
  @NonNls
  public abstract String getId();

  @Override
  public void configureBeforeRunTaskDefaults(Key<? extends BeforeRunTask> providerID, BeforeRunTask task) {
    // Platform defaults are applied first so the Make check below can override them.
    super.configureBeforeRunTaskDefaults(providerID, task);
    // The generic "Make" before-run task is off by default for Go configurations
    if ("Make".equals(providerID.toString())) {
      task.setEnabled(false);
    }
  }

  @Override
  @NotNull
  public RunConfiguration createTemplateConfiguration(@NotNull Project project, @NotNull RunManager runManager) {
    RunConfiguration configuration = super.createTemplateConfiguration(project, runManager);
    // Templates of other configuration kinds are returned as created, without extension hooks.
    if (configuration instanceof GoRunConfigurationBase<?>) {
      GoRunConfigurationExtensionsManager.getInstance().extendTemplateConfiguration((GoRunConfigurationBase<?>)configuration);
    }
    return configuration;
  }

  @Override
  public boolean isEditableInDumbMode() {
    // Returning true keeps these configurations editable during indexing.
    return true;
  }
}
