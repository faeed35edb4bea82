// Stand-in for the host: makes completion items for files.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.codeInsight.lookup.LookupElementBuilder;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a completion item from the candidate, shown under the given name with the given icon.
 */
public final class FileInfoManager {
  private FileInfoManager() {
  }

  @Nullable
  public static LookupElementBuilder getFileLookupItem(@NotNull Object candidate, @NotNull String name, @Nullable Icon icon) {
    return LookupElementBuilder.create(candidate, name).withIcon(icon);
  }
}
