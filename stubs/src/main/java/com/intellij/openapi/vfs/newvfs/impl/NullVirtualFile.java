// Stand-in for the host: NullVirtualFile, a VirtualFile that stands for no file (a marker value).
package com.intellij.openapi.vfs.newvfs.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Apart from getFileSystem, queries here give fixed empty values and refresh does nothing; the
 * host's marker file throws UnsupportedOperationException for them.
 */
public final class NullVirtualFile extends VirtualFile {
  public static final NullVirtualFile INSTANCE = new NullVirtualFile();

  private NullVirtualFile() {
  }

  @Override
  public @NotNull String getName() {
    return "NULL";
  }

  @Override
  public @NotNull VirtualFileSystem getFileSystem() {
    throw new UnsupportedOperationException();
  }

  @Override
  public @NotNull String getPath() {
    return "NULL";
  }

  @Override
  public boolean isWritable() {
    return false;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public boolean isValid() {
    return false;
  }

  @Override
  public @Nullable VirtualFile getParent() {
    return null;
  }

  @Override
  public VirtualFile @NotNull [] getChildren() {
    return EMPTY_ARRAY;
  }

  @Override
  public byte @NotNull [] contentsToByteArray() {
    return new byte[0];
  }

  @Override
  public long getTimeStamp() {
    return 0;
  }

  @Override
  public long getLength() {
    return 0;
  }

  @Override
  public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) {
  }
}
