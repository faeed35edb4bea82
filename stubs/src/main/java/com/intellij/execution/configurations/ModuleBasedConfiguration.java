// Stand-in for the host: ModuleBasedConfiguration, a run configuration bound to a module.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

public interface ModuleBasedConfiguration<T extends RunConfigurationModule> extends RunConfiguration {
  @NotNull T getConfigurationModule();
}
