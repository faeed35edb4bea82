// Stand-in for the host: LanguageFileType, a text file type whose files are parsed in a Language.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public abstract class LanguageFileType implements FileType {
  private final Language myLanguage;

  protected LanguageFileType(@NotNull Language language) {
    myLanguage = language;
  }

  public final @NotNull Language getLanguage() {
    return myLanguage;
  }

  @Override
  public final boolean isBinary() {
    return false;
  }
}
