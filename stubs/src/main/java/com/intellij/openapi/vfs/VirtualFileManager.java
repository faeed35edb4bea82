// Stand-in for the host: VirtualFileManager, the file systems and the listeners to their changes.
package com.intellij.openapi.vfs;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualFileManager {
  public static final Topic<BulkFileListener> VFS_CHANGES = new Topic<>("NewVirtualFileSystem changes", BulkFileListener.class);

  private static final SimpleModificationTracker ourStructureModifications = new SimpleModificationTracker();
  /** Counts the changes of the file tree (files created, deleted, moved, copied; not content changes). */
  public static final ModificationTracker VFS_STRUCTURE_MODIFICATIONS = ourStructureModifications;

  private static final VirtualFileManager INSTANCE = new VirtualFileManager();

  private final List<AsyncFileListener> myAsyncListeners = new CopyOnWriteArrayList<>();

  protected VirtualFileManager() {
  }

  public static @NotNull VirtualFileManager getInstance() {
    return INSTANCE;
  }

  public @Nullable VirtualFileSystem getFileSystem(@Nullable String protocol) {
    return LocalFileSystem.PROTOCOL.equals(protocol) ? LocalFileSystem.getInstance() : null;
  }

  /** Finds a file by a "protocol://path" URL. */
  public @Nullable VirtualFile findFileByUrl(@NotNull String url) {
    int index = url.indexOf("://");
    if (index < 0) return null;
    VirtualFileSystem fileSystem = getFileSystem(url.substring(0, index));
    return fileSystem == null ? null : fileSystem.findFileByPath(url.substring(index + 3));
  }

  public @Nullable VirtualFile refreshAndFindFileByUrl(@NotNull String url) {
    return findFileByUrl(url);
  }

  public @Nullable VirtualFile findFileByNioPath(@NotNull Path path) {
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }

  public void addAsyncFileListener(@NotNull AsyncFileListener listener, @NotNull Disposable parentDisposable) {
    myAsyncListeners.add(listener);
    Disposer.register(parentDisposable, () -> myAsyncListeners.remove(listener));
  }

  /**
   * Later on the event thread, the files made and deleted on the disk in the folders seen so far are told of as create
   * and delete events, the open documents whose files changed on the disk are read again, then the follow-up runs.
   */
  public void asyncRefresh(@Nullable Runnable postAction) {
    ApplicationManager.getApplication().invokeLater(() -> {
      LocalVirtualFile.refreshListings(LocalFileSystem.getInstance().getCachedFiles(), false);
      FileDocumentManager.getInstance().reloadChangedFiles(null, true);
      if (postAction != null) postAction.run();
    });
  }

  /**
   * Tells the listeners of a batch of changes made by {@code change}: the async listeners prepare
   * before it and apply after it, the VFS_CHANGES subscribers are told before and after.
   */
  public void fireEvents(@NotNull List<? extends VFileEvent> events, @NotNull Runnable change) {
    List<AsyncFileListener.ChangeApplier> appliers = new ArrayList<>();
    for (AsyncFileListener listener : myAsyncListeners) {
      AsyncFileListener.ChangeApplier applier = listener.prepareChange(events);
      if (applier != null) appliers.add(applier);
    }
    BulkFileListener publisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(VFS_CHANGES);
    for (AsyncFileListener.ChangeApplier applier : appliers) applier.beforeVfsChange();
    publisher.before(events);
    change.run();
    if (events.stream().anyMatch(e -> !(e instanceof VFileContentChangeEvent))) ourStructureModifications.incModificationCount();
    publisher.after(events);
    for (AsyncFileListener.ChangeApplier applier : appliers) applier.afterVfsChange();
  }
}
