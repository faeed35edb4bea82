// Stand-in for the host: ConfigurationException, settings that cannot be applied.
package com.intellij.openapi.options;

import org.jetbrains.annotations.Nls;

public class ConfigurationException extends Exception {
  private final String myTitle;

  public ConfigurationException(@Nls String message) {
    this(message, "Cannot Save Settings");
  }

  public ConfigurationException(@Nls String message, @Nls String title) {
    super(message);
    myTitle = title;
  }

  public String getTitle() {
    return myTitle;
  }
}
