/*
 * Registers the injectable cgo language as a singleton with id cgo and display name Cgo, linking
 * it to CgoFileType so injected fragments map to that file type.
 */
package com.selradex.cgo;

import com.intellij.lang.InjectableLanguage;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class CgoLanguage extends Language implements InjectableLanguage {
  @NotNull
  public static final Language INSTANCE = new CgoLanguage();

  private CgoLanguage() {
    super("cgo");
  }

  @NonNls
  @NotNull
  @Override
  public String getDisplayName() {
    return "Cgo";
  }

  @NotNull
  @Override
  public LanguageFileType getAssociatedFileType() {
    return CgoFileType.INSTANCE;
  }
}
