// Stand-in for the host: RunConfiguration, a named, stored set of settings for running something.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface RunConfiguration extends RunProfile, Cloneable {
  @NotNull Project getProject();

  ConfigurationFactory getFactory();

  default @NotNull ConfigurationType getType() {
    return getFactory().getType();
  }

  String getName();

  void setName(String name);
}
