// Stand-in for the host: VFileEvent, a change in a virtual file system.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class VFileEvent {
  protected VFileEvent(@Nullable Object requestor) {
  }

  /** The file the event is about; null for a file not created yet. */
  public abstract @Nullable VirtualFile getFile();

  public abstract @NotNull String getPath();

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[" + getPath() + "]";
  }
}
