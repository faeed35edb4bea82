// Stand-in for the host: PropertiesComponent, simple named values kept for the application or for one project (in memory).
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Values live only in memory and are lost when the process ends, unlike the IntelliJ component,
 * which saves them with the application or project settings.
 */
public class PropertiesComponent {
  private static final PropertiesComponent APPLICATION = new PropertiesComponent();
  private static final Map<Project, PropertiesComponent> PROJECTS = new WeakHashMap<>();

  private final Map<String, String> myValues = new ConcurrentHashMap<>();

  protected PropertiesComponent() {
  }

  public static @NotNull PropertiesComponent getInstance() {
    return APPLICATION;
  }

  public static @NotNull PropertiesComponent getInstance(@NotNull Project project) {
    synchronized (PROJECTS) {
      return PROJECTS.computeIfAbsent(project, p -> new PropertiesComponent());
    }
  }

  public @Nullable String getValue(@NotNull String name) {
    return myValues.get(name);
  }

  public @NotNull String getValue(@NotNull String name, @NotNull String defaultValue) {
    String value = myValues.get(name);
    return value != null ? value : defaultValue;
  }

  public boolean isValueSet(@NotNull String name) {
    return myValues.containsKey(name);
  }

  /** A null value removes the name. */
  public void setValue(@NotNull String name, @Nullable String value) {
    if (value == null) myValues.remove(name);
    else myValues.put(name, value);
  }

  public void setValue(@NotNull String name, boolean value) {
    setValue(name, String.valueOf(value));
  }

  /** The default value is not stored: setting it removes the name. */
  public void setValue(@NotNull String name, boolean value, boolean defaultValue) {
    if (value == defaultValue) unsetValue(name);
    else setValue(name, value);
  }

  public void unsetValue(@NotNull String name) {
    myValues.remove(name);
  }

  public boolean isTrueValue(@NotNull String name) {
    return Boolean.parseBoolean(myValues.get(name));
  }

  public boolean getBoolean(@NotNull String name) {
    return isTrueValue(name);
  }

  public boolean getBoolean(@NotNull String name, boolean defaultValue) {
    String value = myValues.get(name);
    return value != null ? Boolean.parseBoolean(value) : defaultValue;
  }

  public long getLong(@NotNull String name, long defaultValue) {
    String value = myValues.get(name);
    if (value == null) return defaultValue;
    try {
      return Long.parseLong(value);
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }
}
