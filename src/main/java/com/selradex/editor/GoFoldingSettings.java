package com.selradex.editor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Which Go constructs the editor folds by default: one-line returns and panics shown as a single
 * line, and format strings shown with their arguments in place.
 */
@State(name = "GoFoldingSettings", storages = @Storage("editor.xml"), category = SettingsCategory.CODE)
public class GoFoldingSettings implements PersistentStateComponent<GoFoldingSettings> {
  public boolean isOneLineReturns = true;
  public boolean isOneLinePanics = true;
  public boolean isFmtStrings = true;

  @NotNull
  public static GoFoldingSettings getInstance() {
    return ApplicationManager.getApplication().getService(GoFoldingSettings.class);
  }

  @NotNull
  @Override
  public GoFoldingSettings getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull GoFoldingSettings state) {
    XmlSerializerUtil.copyBean(state, this);
  }
}
