/*
 * Sets the default code style for the Vgo language: line comments are not forced into the first
 * column, and indentation uses tabs.
 */
package com.selradex.vgo.mod.settings;

import com.selradex.vgo.mod.VgoLanguage;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoLanguageCodeStyleSettingsProvider extends LanguageCodeStyleSettingsProvider {
  @Override
  protected void customizeDefaults(@NotNull CommonCodeStyleSettings commonSettings,
                                   @NotNull CommonCodeStyleSettings.IndentOptions indentOptions) {
    commonSettings.LINE_COMMENT_AT_FIRST_COLUMN = false;
    indentOptions.USE_TAB_CHARACTER = true;
  }

  @Override
  public @Nullable String getCodeSample(@NotNull SettingsType settingsType) {
    // Returning null means the code style settings pages show no preview sample, whatever the
    // settings type.
    return null;
  }

  @Override
  public @NotNull VgoLanguage getLanguage() {
    return VgoLanguage.INSTANCE;
  }
}
