// Stand-in for the host: Registry, named settings with defaults (registered from the descriptor's registry keys).
package com.intellij.openapi.util.registry;

import java.util.Map;
import java.util.MissingResourceException;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/** The host registers each key with its default ({@link #addKey}); a key can be set and reset. */
public final class Registry {
  private static final Map<String, String> ourDefaults = new ConcurrentHashMap<>();
  private static final Map<String, String> ourValues = new ConcurrentHashMap<>();

  static {
    // The host's own keys that the plug-in reads.
    addKey("debugger.new.tool.window.layout", "false");
    addKey("command.line.execution.timeout", "10");
    addKey("suggest.all.run.configurations.from.context", "false");
    addKey("external.system.auto.import.disabled", "false");
  }

  private Registry() {
  }

  public static void addKey(@NotNull String key, @NotNull String defaultValue) {
    ourDefaults.put(key, defaultValue);
  }

  public static @NotNull RegistryValue get(@NotNull String key) {
    return new RegistryValue(key);
  }

  /** The value of the key; a key that was never registered is missing. */
  public static @NotNull String stringValue(@NotNull String key) {
    String value = ourValues.get(key);
    if (value == null) value = ourDefaults.get(key);
    if (value == null) throw new MissingResourceException("Registry key " + key + " is not defined", Registry.class.getName(), key);
    return value;
  }

  public static boolean is(@NotNull String key) {
    return Boolean.parseBoolean(stringValue(key));
  }

  public static boolean is(@NotNull String key, boolean defaultValue) {
    try {
      return is(key);
    }
    catch (MissingResourceException e) {
      return defaultValue;
    }
  }

  public static int intValue(@NotNull String key) {
    return Integer.parseInt(stringValue(key).trim());
  }

  static void setValue(@NotNull String key, @NotNull String value) {
    ourValues.put(key, value);
  }

  static void resetToDefault(@NotNull String key) {
    ourValues.remove(key);
  }
}
