/*
 * Holds one application-wide flag that the IDE settings storage saves to usageView.xml through
 * getState and restores through loadState.
 */
package com.selradex.usages;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "GoUsageSettings", storages = {@Storage("usageView.xml")}, category = SettingsCategory.CODE)
public class GoUsageSettings implements PersistentStateComponent<GoUsageSettings> {
  // Defaults to true. Being volatile, a value written by loadState on one thread is visible to
  // readers on other threads.
  public volatile boolean SHOW_USAGES_IN_COMMENTS = true;

  @NotNull
  public static GoUsageSettings getInstance() {
    return ApplicationManager.getApplication().getService(GoUsageSettings.class);
  }

  @Nullable
  @Override
  public GoUsageSettings getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull GoUsageSettings state) {
    // Copies the deserialized bean's public fields onto this instance, so callers that hold the
    // getInstance() service see the restored values.
    XmlSerializerUtil.copyBean(state, this);
  }
}
