/*
 * Binds the Go settings page to a GoCommonSettingsUI form, with the edited settings built around
 * the GoCodeInsightSettings instance.
 */
package com.selradex.configuration;

import com.selradex.codeInsight.GoCodeInsightSettings;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableBase;

import org.jetbrains.annotations.NotNull;

public class GoRootConfigurable extends ConfigurableBase<GoCommonSettingsUI, GoCommonSettings> implements Configurable.VariableProjectAppLevel {
  public GoRootConfigurable() {
    // ConfigurableBase takes the id "go", the display name "Go" and the help topic
    // "Go_configuration".
    super("go", "Go", "Go_configuration");
  }

  @NotNull
  @Override
  protected GoCommonSettings getSettings() {
    return new GoCommonSettings(GoCodeInsightSettings.getInstance());
  }

  @Override
  protected GoCommonSettingsUI createUi() {
    return new GoCommonSettingsUI();
  }

  @Override
  public boolean isProjectLevel() {
    // Returning false from this VariableProjectAppLevel method places the page at application
    // level rather than per project.
    return false;
  }
}
