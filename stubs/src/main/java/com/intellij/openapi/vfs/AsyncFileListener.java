// Stand-in for the host: AsyncFileListener, prepares work for a batch of file changes before they happen.
package com.intellij.openapi.vfs;

import java.util.List;

import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface AsyncFileListener {
  @Nullable ChangeApplier prepareChange(@NotNull List<? extends @NotNull VFileEvent> events);

  interface ChangeApplier {
    default void beforeVfsChange() {
    }

    default void afterVfsChange() {
    }
  }
}
