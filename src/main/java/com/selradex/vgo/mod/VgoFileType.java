/*
 * A singleton file type named "go.mod" that ties files to VgoLanguage. It has an empty default
 * extension, a localized description and the plain text icon, so files are matched by that name
 * rather than by an extension.
 */
package com.selradex.vgo.mod;

import com.selradex.i18n.GoBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class VgoFileType extends LanguageFileType {
  public static final VgoFileType INSTANCE = new VgoFileType();

  @NonNls
  private static final String NAME = "go.mod";

  /**
   * The constructor is private, so INSTANCE is the only instance.
   */
  private VgoFileType() {
    super(VgoLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public String getName() {
    return "go.mod";
  }

  @NotNull
  @Override
  public String getDescription() {
    return GoBundle.message("filetype.go.settings.modules.dependency.description");
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return "";
  }

  @NotNull
  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.Text;
  }
}
