// Stand-in for the host: VirtualFilePointer, a reference to a file by its URL that finds it again when it comes and goes.
package com.intellij.openapi.vfs.pointers;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VirtualFilePointer {
  VirtualFilePointer[] EMPTY_ARRAY = new VirtualFilePointer[0];

  @Nullable VirtualFile getFile();

  @NotNull String getUrl();

  boolean isValid();
}
