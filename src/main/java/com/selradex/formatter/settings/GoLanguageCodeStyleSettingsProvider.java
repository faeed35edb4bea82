package com.selradex.formatter.settings;

import com.selradex.GoLanguage;
import com.intellij.openapi.options.Configurable;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Go code style: gofmt's tab indent as the default, the Go options kept in GoCodeStyleSettings and
 * the Go code style page that edits them.
 */
public class GoLanguageCodeStyleSettingsProvider extends LanguageCodeStyleSettingsProvider {
  @Override
  protected void customizeDefaults(@NotNull CommonCodeStyleSettings commonSettings,
                                   @NotNull CommonCodeStyleSettings.IndentOptions indentOptions) {
    indentOptions.USE_TAB_CHARACTER = true;
    // gofmt indents a continuation line by one tab too.
    indentOptions.CONTINUATION_INDENT_SIZE = indentOptions.INDENT_SIZE;
  }

  @Override
  public @NotNull CustomCodeStyleSettings createCustomSettings(@NotNull CodeStyleSettings settings) {
    return new GoCodeStyleSettings(settings);
  }

  @Override
  public @NotNull Configurable createConfigurable(@NotNull CodeStyleSettings settings, @NotNull CodeStyleSettings modelSettings) {
    return new GoCodeStyleConfigurable(settings, modelSettings);
  }

  @Override
  public @Nullable String getCodeSample(@NotNull SettingsType settingsType) {
    // The Go page's tabs show their own previews.
    return null;
  }

  @Override
  public @NotNull GoLanguage getLanguage() {
    return GoLanguage.INSTANCE;
  }
}
