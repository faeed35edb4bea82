// Stand-in for the host: VFileCopyEvent, a file is copied into a directory.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VFileCopyEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final VirtualFile myNewParent;
  private final String myNewChildName;

  public VFileCopyEvent(@Nullable Object requestor, @NotNull VirtualFile original, @NotNull VirtualFile newParent,
                        @NotNull String newChildName) {
    super(requestor);
    myFile = original;
    myNewParent = newParent;
    myNewChildName = newChildName;
  }

  @Override
  public @NotNull VirtualFile getFile() {
    return myFile;
  }

  public @NotNull VirtualFile getNewParent() {
    return myNewParent;
  }

  @Override
  public @NotNull String getPath() {
    return myNewParent.getPath() + "/" + myNewChildName;
  }
}
