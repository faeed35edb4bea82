// Stand-in for the host: a whole code style: common options per language, custom option groups, indents per file type.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public class CodeStyleSettings {
  public int RIGHT_MARGIN = 120;

  private final Map<Language, CommonCodeStyleSettings> myCommonSettings = new ConcurrentHashMap<>();
  private final Map<Class<?>, CustomCodeStyleSettings> myCustomSettings = new ConcurrentHashMap<>();
  private final Map<FileType, CommonCodeStyleSettings.IndentOptions> myIndentOptions = new ConcurrentHashMap<>();

  @NotNull
  public CommonCodeStyleSettings getCommonSettings(@NotNull Language language) {
    return myCommonSettings.computeIfAbsent(language, CommonCodeStyleSettings::new);
  }

  /** The group of class {@code aClass}, made with its (CodeStyleSettings) constructor on first use. */
  @NotNull
  public <T extends CustomCodeStyleSettings> T getCustomSettings(@NotNull Class<T> aClass) {
    return aClass.cast(myCustomSettings.computeIfAbsent(aClass, c -> {
      try {
        return aClass.getConstructor(CodeStyleSettings.class).newInstance(this);
      }
      catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
        throw new IllegalStateException("Cannot create " + aClass.getName(), e);
      }
    }));
  }

  @NotNull
  public CommonCodeStyleSettings.IndentOptions getIndentOptions(@NotNull FileType fileType) {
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
