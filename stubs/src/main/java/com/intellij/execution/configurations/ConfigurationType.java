// Stand-in for the host: ConfigurationType, a kind of run configuration with its factories.
package com.intellij.execution.configurations;

import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;
import javax.swing.Icon;

public interface ConfigurationType {
  ExtensionPointName<ConfigurationType> CONFIGURATION_TYPE_EP = ExtensionPointName.create("com.intellij.configurationType");

  @NotNull String getDisplayName();

  Icon getIcon();

  @NotNull String getId();

  ConfigurationFactory[] getConfigurationFactories();

  default String getHelpTopic() {
    return null;
  }
}
