// Stand-in for the host: VirtualFilePointerManager, makes VirtualFilePointers that live until their parent is disposed.
package com.intellij.openapi.vfs.pointers;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualFilePointerManager {
  private static final VirtualFilePointerManager INSTANCE = new VirtualFilePointerManager();

  public static @NotNull VirtualFilePointerManager getInstance() {
    return INSTANCE;
  }

  public @NotNull VirtualFilePointer create(@NotNull VirtualFile file, @NotNull Disposable parent, @Nullable Object listener) {
    return create(file.getUrl(), parent, listener);
  }

  /** The pointer finds its file by URL on each call; it is invalid once {@code parent} is disposed. */
  public @NotNull VirtualFilePointer create(@NotNull String url, @NotNull Disposable parent, @Nullable Object listener) {
    boolean[] disposed = new boolean[1];
    Disposer.register(parent, () -> disposed[0] = true);
    return new VirtualFilePointer() {
      @Override
      public @Nullable VirtualFile getFile() {
        return disposed[0] ? null : VirtualFileManager.getInstance().findFileByUrl(url);
      }

      @Override
      public @NotNull String getUrl() {
        return url;
      }

      @Override
      public boolean isValid() {
        return !disposed[0];
      }

      @Override
      public String toString() {
        return url;
      }
    };
  }
}
