// Stand-in for the host: Configurable, a named settings page.
package com.intellij.openapi.options;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public interface Configurable extends UnnamedConfigurable {
  @Nls String getDisplayName();

  default @Nullable String getHelpTopic() {
    return null;
  }

  /** A page that can show the project's or the application's settings. */
  interface VariableProjectAppLevel {
    boolean isProjectLevel();
  }
}
