// Stand-in for the host: ConfigurableProvider, an extension that makes a settings page when one is wanted.
package com.intellij.openapi.options;

import org.jetbrains.annotations.Nullable;

public abstract class ConfigurableProvider {
  public abstract @Nullable Configurable createConfigurable();

  public boolean canCreateConfigurable() {
    return true;
  }
}
