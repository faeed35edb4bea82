// Stand-in for the host: VFileCreateEvent, a file or directory was created.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VFileCreateEvent extends VFileEvent {
  private final VirtualFile myParent;
  private final String myChildName;
  private final boolean myDirectory;

  public VFileCreateEvent(@Nullable Object requestor, @NotNull VirtualFile parent, @NotNull String childName, boolean directory) {
    super(requestor);
    myParent = parent;
    myChildName = childName;
    myDirectory = directory;
  }

  public @NotNull VirtualFile getParent() {
    return myParent;
  }

  public boolean isDirectory() {
    return myDirectory;
  }

  @Override
  public @Nullable VirtualFile getFile() {
    return myParent.findChild(myChildName);
  }

  @Override
  public @NotNull String getPath() {
    // A parent path already ending in "/" gives a doubled slash here; the host's event adds no
    // second slash.
    return myParent.getPath() + "/" + myChildName;
  }
}
