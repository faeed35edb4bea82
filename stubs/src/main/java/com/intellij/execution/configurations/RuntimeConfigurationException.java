// Stand-in for the host: RuntimeConfigurationException, a problem found in a run configuration's settings.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.ConfigurationException;

public class RuntimeConfigurationException extends ConfigurationException {
  public RuntimeConfigurationException(String message) {
    super(message);
  }
}
