// Stand-in for the host: PluginId, the id of a plug-in.
package com.intellij.openapi.extensions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public final class PluginId {
  private static final Map<String, PluginId> ourIds = new ConcurrentHashMap<>();

  private final String myIdString;

  private PluginId(@NotNull String idString) {
    myIdString = idString;
  }

  public static @NotNull PluginId getId(@NotNull String idString) {
    return ourIds.computeIfAbsent(idString, PluginId::new);
  }

  @Override
  public String toString() {
    return myIdString;
  }
}
