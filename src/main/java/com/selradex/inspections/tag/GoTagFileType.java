/*
 * Singleton file type for the tag language, with default extension "gotag", no icon and read-only
 * content.
 */
package com.selradex.inspections.tag;

import com.selradex.i18n.GoBundle;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTagFileType extends LanguageFileType {
  /**
   * The constructor is private, so this instance is the only one and identity comparisons with it
   * hold.
   */
  public static final GoTagFileType INSTANCE = new GoTagFileType();

  private GoTagFileType() {
    super(GoTagLanguage.INSTANCE);
  }

  @Override
  public @NonNls @NotNull String getName() {
    // A fixed identifier that is not translated. The user-visible text comes from getDescription
    // through the message bundle.
    return "Go Tag";
  }

  @Override
  public @NlsContexts.Label @NotNull String getDescription() {
    return GoBundle.message("filetype.go.tag.description");
  }

  @Override
  public @NlsSafe @NotNull String getDefaultExtension() {
    return "gotag";
  }

  @Override
  public @Nullable Icon getIcon() {
    return null;
  }

  @Override
  public boolean isReadOnly() {
    return true;
  }
}
