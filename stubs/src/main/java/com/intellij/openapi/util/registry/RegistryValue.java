// Stand-in for the host: RegistryValue, one value of the host's registry.
package com.intellij.openapi.util.registry;

import org.jetbrains.annotations.NotNull;

public final class RegistryValue {
  private final String myKey;

  RegistryValue(@NotNull String key) {
    myKey = key;
  }

  public @NotNull String asString() {
    return Registry.stringValue(myKey);
  }

  public void setValue(boolean value) {
    Registry.setValue(myKey, String.valueOf(value));
  }

  public void resetToDefault() {
    Registry.resetToDefault(myKey);
  }
}
