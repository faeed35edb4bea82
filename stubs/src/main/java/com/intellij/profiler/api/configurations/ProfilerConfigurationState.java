// Stand-in for the host: ProfilerConfigurationState, the settings of one profiler configuration.
package com.intellij.profiler.api.configurations;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProfilerConfigurationState {
  @NotNull String getConfigurationTypeId();

  @Nullable String getDisplayName();
}
