// Stand-in for the host: Experiments, switches for features the host tries out.
package com.intellij.openapi.application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public final class Experiments {
  private static final Experiments INSTANCE = new Experiments();

  private final Map<String, Boolean> myFeatures = new ConcurrentHashMap<>();

  public static @NotNull Experiments getInstance() {
    return INSTANCE;
  }

  public void setFeatureEnabled(@NotNull String featureId, boolean enabled) {
    myFeatures.put(featureId, enabled);
  }
}
