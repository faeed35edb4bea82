// Stand-in for the host: a language's code style defaults and settings-page samples.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import com.intellij.openapi.options.Configurable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LanguageCodeStyleSettingsProvider {
  public enum SettingsType {
    BLANK_LINES_SETTINGS, SPACING_SETTINGS, WRAPPING_AND_BRACES_SETTINGS, INDENT_SETTINGS, COMMENTER_SETTINGS, LANGUAGE_SPECIFIC
  }

  @NotNull
  public abstract Language getLanguage();

  @Nullable
  public abstract String getCodeSample(@NotNull SettingsType settingsType);

  /** Changes the language's defaults; called by the host when it makes the language's settings. */
  protected void customizeDefaults(@NotNull CommonCodeStyleSettings commonSettings,
                                   @NotNull CommonCodeStyleSettings.IndentOptions indentOptions) {
  }

  /** The language's own group of options, kept in {@code settings}; null if it has none. */
  @Nullable
  public CustomCodeStyleSettings createCustomSettings(@NotNull CodeStyleSettings settings) {
    return null;
  }

  /** The language's code style page, editing {@code modelSettings} and applying them to {@code settings}; null if it has none. */
  @Nullable
  public Configurable createConfigurable(@NotNull CodeStyleSettings settings, @NotNull CodeStyleSettings modelSettings) {
    return null;
  }
}
