/*
 * Registers Go templates as a language file type: the single INSTANCE ties GoTemplateLanguage to a
 * name, a localised description and the default extension, and GoTemplateFile reports it as its
 * type.
 */
package com.selradex.template.file;

import com.selradex.i18n.GoBundle;
import com.selradex.template.GoTemplateLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * File type of Go templates (".gotmpl" and whatever extensions the user associates with it).
 */
public final class GoTemplateFileType extends LanguageFileType {
  public static final GoTemplateFileType INSTANCE = new GoTemplateFileType();

  /**
   * Private so INSTANCE stays the only object of this type.
   */
  private GoTemplateFileType() {
    super(GoTemplateLanguage.INSTANCE);
  }

  @NonNls
  @NotNull
  @Override
  public String getName() {
    // A fixed, non-localised identifier; the text users see comes from getDescription.
    return "Go Template";
  }

  @NlsContexts.Label
  @NotNull
  @Override
  public String getDescription() {
    return GoBundle.message("filetype.go.template.description");
  }

  @NlsSafe
  @NotNull
  @Override
  public String getDefaultExtension() {
    return "gotmpl";
  }

  @Nullable
  @Override
  public Icon getIcon() {
    // No icon of its own; null leaves the choice to the platform.
    return null;
  }
}
