/*
 * Supplies the platform's format-on-save options with default file types: Go is the only entry,
 * both for formatting on save and for optimizing imports on save, each returned as an immutable
 * one-element list.
 */
package com.selradex.formatter.settings;

import com.selradex.GoFileType;
import com.intellij.codeInsight.actions.onSave.FormatOnSaveOptionsBase;
import com.intellij.openapi.fileTypes.FileType;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoFormatOnSaveDefaultsProvider implements FormatOnSaveOptionsBase.DefaultsProvider {
  @NotNull
  @Override
  public Collection<@NotNull FileType> getFileTypesFormattedOnSaveByDefault() {
    return List.of(GoFileType.INSTANCE);
  }

  @NotNull
  @Override
  public Collection<@NotNull FileType> getFileTypesWithOptimizeImportsOnSaveByDefault() {
    return List.of(GoFileType.INSTANCE);
  }
}
