// Stand-in for the host: FileTypeRegistry, tells the file type of a file.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileTypeRegistry {
  public static @NotNull FileTypeRegistry getInstance() {
    return FileTypeManager.getInstance();
  }

  public abstract @NotNull FileType getFileTypeByFile(@NotNull VirtualFile file);

  public abstract @NotNull FileType getFileTypeByFileName(@NotNull CharSequence fileName);

  public abstract @Nullable FileType findFileTypeByName(@NotNull String fileTypeName);

  public boolean isFileOfType(@NotNull VirtualFile file, @NotNull FileType type) {
    return getFileTypeByFile(file) == type;
  }
}
