/*
 * Defines the file type under which text in the time layout language is held, tied to that
 * language's single instance by its constructor. It gives a fixed internal name, a description
 * read from the message bundle, a default extension and no icon of its own.
 */
package com.selradex.inspections.time;

import com.selradex.i18n.GoBundle;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * File type of injected time layouts; they are edited through their host string, so it is
 * read-only.
 */
public class GoTimeFileType extends LanguageFileType {
  /**
   * The shared instance; the constructor is private, so no other is made.
   */
  public static final GoTimeFileType INSTANCE = new GoTimeFileType();

  private GoTimeFileType() {
    super(GoTimeLanguage.INSTANCE);
  }

  @NonNls
  @NotNull
  @Override
  public String getName() {
    return "Go Time Layout";
  }

  @NlsContexts.Label
  @NotNull
  @Override
  public String getDescription() {
    return GoBundle.message("filetype.go.time.layout.description");
  }

  @NlsSafe
  @NotNull
  @Override
  public String getDefaultExtension() {
    return "gotime";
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
}
