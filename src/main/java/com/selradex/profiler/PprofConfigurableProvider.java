/*
 * Registers a settings page for editing profiler configurations under the given group label,
 * wrapped as a searchable configurable.
 */
package com.selradex.profiler;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableProvider;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.profiler.configurations.ui.EditProfilerConfigurationsComponent;

import org.jetbrains.annotations.Nullable;

public class PprofConfigurableProvider extends ConfigurableProvider {
  @Override
  public @Nullable Configurable createConfigurable() {
    return new SearchableConfigurable.Delegate(
      new EditProfilerConfigurationsComponent("Go Profiler Group", null)
    );
  }
}
