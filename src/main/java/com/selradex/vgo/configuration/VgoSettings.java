/*
 * Application-wide persistent store that keeps, for each known environment variable, a history of
 * values users have entered, most recent first. The settings UI feeds it through
 * addEnvironmentVars on apply, and callers read a variable's history back with
 * getEnvironmentVariableValues. The platform saves and restores the whole object through getState
 * and loadState, into a non-roaming vgo.xml.
 */
package com.selradex.vgo.configuration;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Tag;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

@State(
  name = "vgo",
  storages = @Storage(value = "vgo.xml", roamingType = RoamingType.DISABLED, exportable = true)
)
public final class VgoSettings implements PersistentStateComponent<VgoSettings> {
  /**
   * Maps a variable name to its distinct past values, newest at index 0; only names returned by
   * VgoEnvironmentVariable.getKnownVariables are ever added.
   */
  @Tag("environment")
  private final Map<String, List<String>> myEnvironmentVars = new HashMap<>();

  @NotNull
  public static VgoSettings getInstance() {
    return ApplicationManager.getApplication().getService(VgoSettings.class);
  }

  public void addEnvironmentVars(@NotNull Map<String, String> environment) {
    // Any entry in the given map whose name is not a known variable is ignored.
    for (VgoEnvironmentVariable knownVariable : VgoEnvironmentVariable.getKnownVariables(null).values()) {
      String value = environment.get(knownVariable.getName());
      if (StringUtil.isNotEmpty(value)) {
        List<String> storedValues = ContainerUtil.getOrCreate(myEnvironmentVars, knownVariable.getName(), LinkedList::new);
        // Removing before re-inserting keeps each value once and moves it to the front: with
        // stored [a, b] and value b, the list becomes [b, a].
        storedValues.remove(value);
        storedValues.add(0, value);
      }
    }
  }

  @NotNull
  public List<String> getEnvironmentVariableValues(@NotNull String variableName) {
    // An unknown or never-stored name yields an empty, read-only list.
    return ContainerUtil.unmodifiableOrEmptyList(myEnvironmentVars.getOrDefault(variableName, Collections.emptyList()));
  }

  @NotNull
  @Override
  public VgoSettings getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull VgoSettings state) {
    XmlSerializerUtil.copyBean(state, this);
  }
}
