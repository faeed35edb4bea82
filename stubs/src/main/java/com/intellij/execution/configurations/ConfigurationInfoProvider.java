// Stand-in for the host: ConfigurationInfoProvider, tells a runner which configuration it makes settings for.
package com.intellij.execution.configurations;

import com.intellij.execution.runners.ProgramRunner;
import org.jetbrains.annotations.NotNull;

public interface ConfigurationInfoProvider {
  @NotNull ProgramRunner<?> getRunner();

  @NotNull RunConfiguration getConfiguration();
}
