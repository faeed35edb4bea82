/*
 * Declares the two-way mapping between local files and remote paths, plus a thread-safe caching
 * wrapper around any implementation. The wrapper remembers each answer, including null, in two
 * maps guarded by one read-write lock. Reads take the shared lock, and a miss moves on to the
 * exclusive lock, checks again and then asks the delegate. Each result is also written into the
 * reverse map, so a later lookup in the other direction can be served without calling the
 * delegate.
 */
package com.selradex.dlv.location;

import com.selradex.dlv.DlvVm;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DlvPositionConverter {

  @Nullable
  String toRemotePath(@NotNull VirtualFile localFile);

  @Nullable
  VirtualFile toLocalFile(@NotNull String remotePath);

  class Caching implements DlvPositionConverter {
    private final DlvPositionConverter myDelegate;
    private final ReadWriteLock myLock = new ReentrantReadWriteLock();
    /**
     * Values are wrapped in Ref so that a cached null answer differs from a missing entry, which
     * is what a plain get returning null would mean.
     */
    private final Map<VirtualFile, Ref<String>> myLocalToRemote = new HashMap<>();
    private final Map<String, Ref<VirtualFile>> myRemoteToLocal = new HashMap<>();

    public Caching(@NotNull DlvPositionConverter delegate) {
      myDelegate = delegate;
    }

    @Override
    public @Nullable String toRemotePath(@NotNull VirtualFile localFile) {
      myLock.readLock().lock();
      try {
        Ref<String> result = myLocalToRemote.get(localFile);
        if (result != null) {
          return result.get();
        }
      }
      finally {
        myLock.readLock().unlock();
      }

      // The lock cannot be upgraded from read to write, so it is released and the cache is checked
      // again, since another thread may have filled it in between.
      myLock.writeLock().lock();
      try {
        Ref<String> result = myLocalToRemote.get(localFile);
        if (result != null) {
          return result.get();
        }

        String localPath = localFile.getPath();
        DlvVm.LOG.debug("Find remote path for " + localPath);
        String remotePath = myDelegate.toRemotePath(localFile);
        // Stored even when null, so a failed lookup is not repeated.
        myLocalToRemote.put(localFile, Ref.create(remotePath));

        if (remotePath != null) {
          Ref<VirtualFile> backRef = myRemoteToLocal.get(remotePath);
          if (backRef != null) {
            VirtualFile existing = backRef.get();
            if (!localFile.equals(existing)) {
              DlvVm.LOG.debug("Remap remote path " + remotePath + " from " + (existing != null ? existing.getPath() : null) + " to " + localPath);
            }
          }
          // The newest local file wins for this remote path, replacing any earlier mapping.
          myRemoteToLocal.put(remotePath, Ref.create(localFile));
        }
        DlvVm.LOG.debug("Map path local: " + localPath + ", remote: " + remotePath);
        return remotePath;
      }
      finally {
        myLock.writeLock().unlock();
      }
    }

    @Override
    public @Nullable VirtualFile toLocalFile(@NotNull String remotePath) {
      myLock.readLock().lock();
      try {
        Ref<VirtualFile> result = myRemoteToLocal.get(remotePath);
        if (result != null) {
          return result.get();
        }
      }
      finally {
        myLock.readLock().unlock();
      }

      myLock.writeLock().lock();
      try {
        Ref<VirtualFile> result = myRemoteToLocal.get(remotePath);
        if (result != null) {
          return result.get();
        }

        DlvVm.LOG.debug("Find local path for " + remotePath);
        VirtualFile localFile = myDelegate.toLocalFile(remotePath);
        // A null answer is cached too, like in toRemotePath.
        myRemoteToLocal.put(remotePath, Ref.create(localFile));

        if (localFile != null) {
          Ref<String> backRef = myLocalToRemote.get(localFile);
          if (backRef != null) {
            String existing = backRef.get();
            if (!remotePath.equals(existing)) {
              DlvVm.LOG.debug("Remap local path " + localFile.getPath() + " from " + existing + " to " + remotePath);
            }
            // Unlike toRemotePath, the reverse entry is only overwritten when one already exists;
            // an unseen local file still goes to the delegate on its own lookup.
            myLocalToRemote.put(localFile, Ref.create(remotePath));
          }
        }
        DlvVm.LOG.debug("Map path local: " + (localFile != null ? localFile.getPath() : null) + ", remote: " + remotePath);
        return localFile;
      }
      finally {
        myLock.writeLock().unlock();
      }
    }
  }
}
