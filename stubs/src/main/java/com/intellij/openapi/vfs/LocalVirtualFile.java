// Stand-in for the host: a VirtualFile of the LocalFileSystem, read from and written to the disk.
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.newvfs.NewVirtualFile;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LocalVirtualFile extends NewVirtualFile {
  private final LocalFileSystem myFileSystem;
  private final Path myPath;
  /** The names in this folder as the file system last saw them: at its first listing, then at each refresh (null before). */
  private volatile Set<String> myListing;

  LocalVirtualFile(@NotNull LocalFileSystem fileSystem, @NotNull Path path) {
    myFileSystem = fileSystem;
    myPath = path;
  }

  @Override
  public @NotNull String getName() {
    Path name = myPath.getFileName();
    return name == null ? LocalFileSystem.toSystemIndependent(myPath) : name.toString();
  }

  @Override
  public @NotNull VirtualFileSystem getFileSystem() {
    return myFileSystem;
  }

  @Override
  public @NotNull String getPath() {
    return LocalFileSystem.toSystemIndependent(myPath);
  }

  @Override
  public boolean isWritable() {
    return Files.isWritable(myPath);
  }

  @Override
  public boolean isDirectory() {
    return Files.isDirectory(myPath);
  }

  @Override
  public boolean isValid() {
    return Files.exists(myPath, LinkOption.NOFOLLOW_LINKS);
  }

  @Override
  public boolean is(@NotNull VFileProperty property) {
    switch (property) {
      case SYMLINK:
        return Files.isSymbolicLink(myPath);
      case HIDDEN:
        try {
          return Files.isHidden(myPath);
        }
        catch (IOException e) {
          return false;
        }
      default:
        return false;
    }
  }

  @Override
  public @Nullable VirtualFile getParent() {
    Path parent = myPath.getParent();
    return parent == null ? null : myFileSystem.getOrCreate(parent);
  }

  @Override
  public VirtualFile @NotNull [] getChildren() {
    if (!isDirectory()) return EMPTY_ARRAY;
    List<VirtualFile> children = new ArrayList<>();
    try (Stream<Path> stream = Files.list(myPath)) {
      stream.sorted().forEach(p -> children.add(myFileSystem.getOrCreate(p)));
    }
    catch (IOException e) {
      return EMPTY_ARRAY;
    }
    if (myListing == null) myListing = children.stream().map(VirtualFile::getName).collect(Collectors.toSet());
    return children.toArray(EMPTY_ARRAY);
  }

  @Override
  public @Nullable VirtualFile findChild(@NotNull String name) {
    if (name.isEmpty() || name.contains("/") || !isDirectory()) return null;
    Path child = myPath.resolve(name);
    return Files.exists(child, LinkOption.NOFOLLOW_LINKS) ? myFileSystem.getOrCreate(child) : null;
  }

  @Override
  public byte @NotNull [] contentsToByteArray() throws IOException {
    return Files.readAllBytes(myPath);
  }

  @Override
  public @NotNull InputStream getInputStream() throws IOException {
    return Files.newInputStream(myPath);
  }

  @Override
  public void setBinaryContent(byte @NotNull [] content) throws IOException {
    change(new VFileContentChangeEvent(null, this), () -> Files.write(myPath, content));
  }

  @Override
  public @NotNull VirtualFile createChildData(@Nullable Object requestor, @NotNull String name) throws IOException {
    Path child = myPath.resolve(name);
    if (!Files.exists(child)) change(new VFileCreateEvent(requestor, this, name, false), () -> Files.createFile(child));
    noteChild(name, true);
    return myFileSystem.getOrCreate(child);
  }

  @Override
  public @NotNull VirtualFile createChildDirectory(@Nullable Object requestor, @NotNull String name) throws IOException {
    Path child = myPath.resolve(name);
    if (!Files.exists(child)) change(new VFileCreateEvent(requestor, this, name, true), () -> Files.createDirectories(child));
    noteChild(name, true);
    return myFileSystem.getOrCreate(child);
  }

  @Override
  public void delete(@Nullable Object requestor) throws IOException {
    change(new VFileDeleteEvent(requestor, this), () -> {
      if (Files.isDirectory(myPath, LinkOption.NOFOLLOW_LINKS)) {
        try (Stream<Path> stream = Files.walk(myPath)) {
          for (Path p : stream.sorted((a, b) -> b.compareTo(a)).toArray(Path[]::new)) Files.delete(p);
        }
      }
      else {
        Files.delete(myPath);
      }
    });
    Path parent = myPath.getParent();
    if (parent != null) myFileSystem.getOrCreate(parent).noteChild(getName(), false);
  }

  /** Notes a child that the file system made or deleted itself, so that a refresh does not tell of it again. */
  private void noteChild(@NotNull String name, boolean exists) {
    Set<String> seen = myListing;
    if (seen == null) return;
    Set<String> names = new HashSet<>(seen);
    if (exists) names.add(name);
    else names.remove(name);
    myListing = names;
  }

  /**
   * Tells the listeners, as create and delete events, of the files made and deleted on the disk since the file system last
   * saw the folders (and, recursive, the folders below them that it saw).
   */
  static void refreshListings(@NotNull Collection<LocalVirtualFile> folders, boolean recursive) {
    List<VFileEvent> events = new ArrayList<>();
    for (LocalVirtualFile folder : folders) folder.collectListingChanges(recursive, events);
    if (!events.isEmpty()) VirtualFileManager.getInstance().fireEvents(events, () -> {});
  }

  private void collectListingChanges(boolean recursive, @NotNull List<VFileEvent> events) {
    Set<String> seen = myListing;
    if (seen == null) return;
    Set<String> now;
    try (Stream<Path> stream = Files.list(myPath)) {
      now = stream.map(p -> p.getFileName().toString()).collect(Collectors.toSet());
    }
    catch (IOException e) {
      // no longer a folder: its parent tells of it
      myListing = null;
      return;
    }
    for (String name : now) {
      if (!seen.contains(name)) events.add(new VFileCreateEvent(null, this, name, Files.isDirectory(myPath.resolve(name))));
    }
    for (String name : seen) {
      if (!now.contains(name)) events.add(new VFileDeleteEvent(null, myFileSystem.getOrCreate(myPath.resolve(name))));
    }
    myListing = now;
    if (!recursive) return;
    for (String name : now) {
      if (seen.contains(name)) myFileSystem.getOrCreate(myPath.resolve(name)).collectListingChanges(true, events);
    }
  }

  private interface IOAction {
    void run() throws IOException;
  }

  /** Does {@code action} on the disk, telling the listeners of the VirtualFileManager before and after. */
  private static void change(@NotNull VFileEvent event, @NotNull IOAction action) throws IOException {
    try {
      VirtualFileManager.getInstance().fireEvents(List.of(event), () -> {
        try {
          action.run();
        }
        catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      });
    }
    catch (UncheckedIOException e) {
      throw e.getCause();
    }
  }

  /** The renamed file is a new VirtualFile (the path is the identity of a local file here). */
  @Override
  public void rename(@Nullable Object requestor, @NotNull String newName) throws IOException {
    Files.move(myPath, myPath.resolveSibling(newName));
  }

  @Override
  public long getTimeStamp() {
    try {
      return Files.getLastModifiedTime(myPath).toMillis();
    }
    catch (IOException e) {
      return 0;
    }
  }

  @Override
  public long getLength() {
    try {
      return Files.size(myPath);
    }
    catch (IOException e) {
      return 0;
    }
  }

  @Override
  public boolean isInLocalFileSystem() {
    return true;
  }

  @Override
  public @NotNull Path toNioPath() {
    return myPath;
  }

  /**
   * Tells of the files made and deleted on the disk in this folder (or, recursive, in the folders below it too) since the
   * file system saw it, then reloads the documents that the file's (or the files') new text on the disk changes; later on
   * the event thread when asynchronous.
   */
  @Override
  public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) {
    Runnable refresh = () -> {
      refreshListings(List.of(this), recursive);
      FileDocumentManager.getInstance().reloadChangedFiles(this, recursive);
      if (postRunnable != null) postRunnable.run();
    };
    if (asynchronous) ApplicationManager.getApplication().invokeLater(refresh);
    else refresh.run();
  }
}
