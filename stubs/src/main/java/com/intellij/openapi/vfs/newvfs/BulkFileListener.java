// Stand-in for the host: BulkFileListener, told of each batch of file system changes.
package com.intellij.openapi.vfs.newvfs;

import java.util.List;

import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import org.jetbrains.annotations.NotNull;

public interface BulkFileListener {
  default void before(@NotNull List<? extends @NotNull VFileEvent> events) {
  }

  default void after(@NotNull List<? extends @NotNull VFileEvent> events) {
  }
}
