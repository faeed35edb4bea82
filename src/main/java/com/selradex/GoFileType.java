/*
 * Registers Go as an IDE file type bound to GoLanguage and exposes it as the single INSTANCE
 * through a private constructor. It declares the extension "go", a localized description from
 * GoBundle and the main Go icon, and it reports UTF-8 as the charset for every file, regardless of
 * content.
 */
package com.selradex;

import com.selradex.i18n.GoBundle;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class GoFileType extends LanguageFileType implements FileType {
  public static final LanguageFileType INSTANCE = new GoFileType();

  @NonNls public static final String DEFAULT_EXTENSION = "go";

  private GoFileType() {
    super(GoLanguage.INSTANCE);
  }

  @Override
  public @NotNull String getName() {
    return "Go";
  }

  @Override
  public @NotNull String getDescription() {
    return GoBundle.message("filetype.go.description");
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Override
  public Icon getIcon() {
    return GoIcons.ICON;
  }

  @Override
  public String getCharset(@NotNull VirtualFile file, byte @NotNull [] content) {
    return "UTF-8";
  }
}
