/*
 * Singleton file type that ties GoPlusBuildLanguage to the IDE's file-type system. It supplies an
 * internal name, a localized description from GoBundle and a default extension, gives no icon and
 * marks such files read-only. The private constructor keeps INSTANCE as the only object.
 */
package com.selradex.inspections.buildTag.plusBuild;

import com.selradex.i18n.GoBundle;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoPlusBuildFileType extends LanguageFileType {
  public static final GoPlusBuildFileType INSTANCE = new GoPlusBuildFileType();

  private GoPlusBuildFileType() {
    super(GoPlusBuildLanguage.INSTANCE);
  }

  @NonNls
  @NotNull
  @Override
  public String getName() {
    return "Go Plus Build";
  }

  @NlsContexts.Label
  @NotNull
  @Override
  public String getDescription() {
    return GoBundle.message("filetype.go.plus.build.description");
  }

  @NlsSafe
  @NotNull
  @Override
  public String getDefaultExtension() {
    return "expr";
  }

  @Nullable
  @Override
  public Icon getIcon() {
    // Returning null leaves this file type without an icon of its own.
    return null;
  }

  @Override
  public boolean isReadOnly() {
    return true;
  }
}
