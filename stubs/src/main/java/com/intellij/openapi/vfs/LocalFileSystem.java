// Stand-in for the host: LocalFileSystem, the VirtualFileSystem over the local disk.
package com.intellij.openapi.vfs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Files are read from the disk on each call; one VirtualFile object stands for each path. */
public class LocalFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "file";
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();

  private final Map<String, LocalVirtualFile> myFiles = new ConcurrentHashMap<>();

  protected LocalFileSystem() {
  }

  public static @NotNull LocalFileSystem getInstance() {
    return INSTANCE;
  }

  @Override
  public @NotNull String getProtocol() {
    return PROTOCOL;
  }

  /** The file at {@code path} (system-dependent or '/' separated), or null when there is none on the disk. */
  @Override
  public @Nullable VirtualFile findFileByPath(@NotNull String path) {
    if (path.isEmpty()) return null;
    return findFileByNioFile(Path.of(path.replace('/', File.separatorChar)));
  }

  @Override
  public @Nullable VirtualFile refreshAndFindFileByPath(@NotNull String path) {
    return findFileByPath(path);
  }

  public @Nullable VirtualFile findFileByIoFile(@NotNull File file) {
    return findFileByNioFile(file.toPath());
  }

  public @Nullable VirtualFile findFileByNioFile(@NotNull Path path) {
    Path normalized = path.toAbsolutePath().normalize();
    if (!Files.exists(normalized)) return null;
    return getOrCreate(normalized);
  }

  @NotNull LocalVirtualFile getOrCreate(@NotNull Path normalized) {
    String path = toSystemIndependent(normalized);
    return myFiles.computeIfAbsent(path, p -> new LocalVirtualFile(this, normalized));
  }

  /** The files made so far, one for each path. */
  @NotNull Collection<LocalVirtualFile> getCachedFiles() {
    return myFiles.values();
  }

  static @NotNull String toSystemIndependent(@NotNull Path path) {
    String result = path.toString().replace(File.separatorChar, '/');
    if (result.length() > 1 && result.endsWith("/") && !result.endsWith(":/")) {
      result = result.substring(0, result.length() - 1);
    }
    return result;
  }

  /** The disk is read on each call; this refresh reads no open document again (a file's own refresh does), it only runs {@code onFinish}. */
  public void refreshIoFiles(@NotNull Collection<? extends File> files, boolean async, boolean recursive,
                             @Nullable Runnable onFinish) {
    if (onFinish != null) onFinish.run();
  }

  public void refreshNioFiles(@NotNull Iterable<? extends Path> files) {
  }

  @Override
  public void refresh(boolean asynchronous) {
  }
}
