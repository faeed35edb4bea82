package com.selradex.vendor;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.VirtualFileManager;
import org.jetbrains.annotations.NotNull;

/**
 * Counts changes of the directory structure (files and directories created, deleted, moved or
 * renamed), on which import resolution depends.
 */
public final class GoDirectoryStructureModificationTracker implements ModificationTracker {
  private static final GoDirectoryStructureModificationTracker INSTANCE = new GoDirectoryStructureModificationTracker();

  private GoDirectoryStructureModificationTracker() {
  }

  @NotNull
  public static GoDirectoryStructureModificationTracker getInstance() {
    return INSTANCE;
  }

  @Override
  public long getModificationCount() {
    return VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS.getModificationCount();
  }
}
