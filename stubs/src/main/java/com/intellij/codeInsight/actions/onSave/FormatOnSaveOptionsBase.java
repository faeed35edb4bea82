// Stand-in for the host: which file types an action on save (format, optimize imports) applies to.
package com.intellij.codeInsight.actions.onSave;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class FormatOnSaveOptionsBase {
  /** The file types an action applies to unless the user chose otherwise. */
  public interface DefaultsProvider {
    ExtensionPointName<DefaultsProvider> EP_NAME = ExtensionPointName.create("com.intellij.formatOnSaveOptions.defaultsProvider");

    @NotNull Collection<@NotNull FileType> getFileTypesFormattedOnSaveByDefault();

    @NotNull Collection<@NotNull FileType> getFileTypesWithOptimizeImportsOnSaveByDefault();
  }

  private boolean myRunOnSave;
  private final Set<FileType> mySelectedFileTypes = new HashSet<>();

  protected FormatOnSaveOptionsBase(@NotNull Collection<FileType> defaultFileTypes) {
    mySelectedFileTypes.addAll(defaultFileTypes);
  }

  public boolean isRunOnSaveEnabled() {
    return myRunOnSave;
  }

  public boolean isFileTypeSelected(@NotNull FileType fileType) {
    return mySelectedFileTypes.contains(fileType);
  }
}
