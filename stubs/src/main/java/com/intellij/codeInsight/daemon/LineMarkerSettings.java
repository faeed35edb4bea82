// Stand-in for the host: which gutter icon providers are turned on.
package com.intellij.codeInsight.daemon;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class LineMarkerSettings {
  private static final LineMarkerSettings INSTANCE = new LineMarkerSettings();

  /**
   * Kept only in memory; the host's settings persist between sessions.
   */
  private final Map<String, Boolean> myEnabled = new HashMap<>();

  public static @NotNull LineMarkerSettings getSettings() {
    return INSTANCE;
  }

  public synchronized boolean isEnabled(@NotNull LineMarkerProviderDescriptor descriptor) {
    return myEnabled.getOrDefault(descriptor.getId(), descriptor.isEnabledByDefault());
  }

  public synchronized void setEnabled(@NotNull LineMarkerProviderDescriptor descriptor, boolean selected) {
    myEnabled.put(descriptor.getId(), selected);
  }
}
