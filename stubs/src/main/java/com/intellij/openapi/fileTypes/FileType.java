// Stand-in for the host: FileType, a kind of file known by its name or extension.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileType {
  @NotNull String getName();

  @NotNull String getDescription();

  default @NotNull String getDisplayName() {
    return getName();
  }

  @NotNull String getDefaultExtension();

  @Nullable Icon getIcon();

  boolean isBinary();

  default boolean isReadOnly() {
    return false;
  }

  default @Nullable String getCharset(@NotNull VirtualFile file, byte @NotNull [] content) {
    return null;
  }
}
