/*
 * Defines the read-only file type tied to the cgo language, named CGO, with a localized
 * description, go as default extension, no icon and a fixed charset.
 */
package com.selradex.cgo;

import com.selradex.i18n.GoBundle;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CgoFileType extends LanguageFileType implements FileType {
  /**
   * Single shared instance; the private constructor leaves this as the only way to obtain the
   * type.
   */
  public static final CgoFileType INSTANCE = new CgoFileType();
  private static final String CGO = "CGO";

  private CgoFileType() {
    super(CgoLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public String getName() {
    return CGO;
  }

  @NotNull
  @Override
  public String getDescription() {
    return GoBundle.message("filetype.go.cgo.description");
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return "go";
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return null;
  }

  @Override
  public boolean isReadOnly() {
    return true;
  }

  @Override
  public String getCharset(@NotNull VirtualFile file, final byte @NotNull [] content) {
    // Answers UTF-8 whatever the file or its bytes contain.
    return "UTF-8";
  }
}
