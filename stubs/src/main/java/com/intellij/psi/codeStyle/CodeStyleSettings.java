// Stand-in for the host: a whole code style: common options per language, custom option groups, indents per file type.
// A language's common options and indents start from the defaults of its registered langCodeStyleSettingsProvider, and
// the custom option groups are the ones those providers make.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public class CodeStyleSettings {
  private static final ExtensionPointName<LanguageCodeStyleSettingsProvider> PROVIDERS =
    ExtensionPointName.create("com.intellij.langCodeStyleSettingsProvider");

  public int RIGHT_MARGIN = 120;

  private final Map<Language, CommonCodeStyleSettings> myCommonSettings = new ConcurrentHashMap<>();
  private final Map<Class<?>, CustomCodeStyleSettings> myCustomSettings = new ConcurrentHashMap<>();
  private final Map<FileType, CommonCodeStyleSettings.IndentOptions> myIndentOptions = new ConcurrentHashMap<>();

  @NotNull
  public CommonCodeStyleSettings getCommonSettings(@NotNull Language language) {
    return myCommonSettings.computeIfAbsent(language, l -> {
      CommonCodeStyleSettings settings = new CommonCodeStyleSettings(l);
      for (LanguageCodeStyleSettingsProvider provider : PROVIDERS.getExtensionList()) {
        if (provider.getLanguage() == l) provider.customizeDefaults(settings, settings.getIndentOptions());
      }
      return settings;
    });
  }

  /** The group of class {@code aClass}, made on first use by the registered provider that makes such a group. */
  @NotNull
  public <T extends CustomCodeStyleSettings> T getCustomSettings(@NotNull Class<T> aClass) {
    return aClass.cast(myCustomSettings.computeIfAbsent(aClass, c -> {
      for (LanguageCodeStyleSettingsProvider provider : PROVIDERS.getExtensionList()) {
        CustomCodeStyleSettings settings = provider.createCustomSettings(this);
        if (aClass.isInstance(settings)) return settings;
      }
      throw new IllegalStateException("No registered code style provider makes " + aClass.getName());
    }));
  }

  /** A language file type's indents are its language's; other file types have the defaults. */
  @NotNull
  public CommonCodeStyleSettings.IndentOptions getIndentOptions(@NotNull FileType fileType) {
    if (fileType instanceof LanguageFileType languageFileType) return getCommonSettings(languageFileType.getLanguage()).getIndentOptions();
    return myIndentOptions.computeIfAbsent(fileType, t -> new CommonCodeStyleSettings.IndentOptions());
  }

  public int getTabSize(@NotNull FileType fileType) {
    return getIndentOptions(fileType).TAB_SIZE;
  }

  public int getRightMargin(@NotNull Language language) {
    int margin = getCommonSettings(language).RIGHT_MARGIN;
    return margin >= 0 ? margin : RIGHT_MARGIN;
  }
}
