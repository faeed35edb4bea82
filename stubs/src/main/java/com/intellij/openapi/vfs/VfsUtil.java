// Stand-in for the host: VfsUtil, helpers for finding, creating and refreshing VirtualFiles.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VfsUtil extends VfsUtilCore {
  public static @Nullable VirtualFile findFileByIoFile(@NotNull File file, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByIoFile(file);
  }

  public static @Nullable VirtualFile findFile(@NotNull Path path, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }

  /** The file of a "file:" URL; other URLs (such as entries of a jar) have none in the stand-in host. */
  public static @Nullable VirtualFile findFileByURL(@NotNull URL url) {
    if (!"file".equals(url.getProtocol())) return null;
    try {
      return LocalFileSystem.getInstance().findFileByNioFile(Path.of(url.toURI()));
    }
    catch (URISyntaxException | IllegalArgumentException e) {
      return null;
    }
  }

  public static @Nullable VirtualFile createDirectoryIfMissing(@NotNull String directoryPath) throws IOException {
    java.nio.file.Files.createDirectories(Path.of(directoryPath));
    return LocalFileSystem.getInstance().findFileByPath(directoryPath);
  }

  public static @NotNull VirtualFile createDirectoryIfMissing(@NotNull VirtualFile parent, @NotNull String relativePath)
    throws IOException {
    VirtualFile dir = parent;
    for (String part : relativePath.split("/")) {
      if (part.isEmpty()) continue;
      VirtualFile child = dir.findChild(part);
      dir = child != null ? child : dir.createChildDirectory(VfsUtil.class, part);
    }
    return dir;
  }

  /** The local files are read from the disk on each call; this reads no open document again (a refresh does). */
  public static void markDirty(boolean recursive, boolean reloadChildren, VirtualFile @NotNull ... files) {
  }

  /** Each file refreshed: its open documents (recursive, those of the files under it) read again where they changed on the disk. */
  public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren,
                                         VirtualFile @NotNull ... files) {
    for (VirtualFile file : files) file.refresh(async, recursive, null);
  }
}
