// Stand-in for the host: VirtualFile, a file or directory of a VirtualFileSystem.
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the stub's files, where writing, creating, deleting and renaming throw IOException
 * unless a subclass overrides them; the platform's base hands these to the file system instead.
 */
public abstract class VirtualFile extends UserDataHolderBase {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

  public abstract @NotNull String getName();

  public @NotNull CharSequence getNameSequence() {
    return getName();
  }

  public abstract @NotNull VirtualFileSystem getFileSystem();

  /** The system-independent path ('/' separated). */
  public abstract @NotNull String getPath();

  public @NotNull String getUrl() {
    return getFileSystem().getProtocol() + "://" + getPath();
  }

  public @NotNull String getPresentableUrl() {
    return getPath().replace('/', java.io.File.separatorChar);
  }

  public abstract boolean isWritable();

  public abstract boolean isDirectory();

  public abstract boolean isValid();

  public boolean exists() {
    return isValid();
  }

  public boolean is(@NotNull VFileProperty property) {
    return false;
  }

  public abstract @Nullable VirtualFile getParent();

  public abstract VirtualFile @NotNull [] getChildren();

  public @Nullable VirtualFile findChild(@NotNull String name) {
    for (VirtualFile child : getChildren()) {
      if (child.getName().equals(name)) return child;
    }
    return null;
  }

  /** Follows a '/' separated path from this directory; ".." goes to the parent. */
  public @Nullable VirtualFile findFileByRelativePath(@NotNull String relativePath) {
    VirtualFile file = this;
    for (String part : relativePath.split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      file = part.equals("..") ? file.getParent() : file.findChild(part);
      if (file == null) return null;
    }
    return file;
  }

  public @Nullable String getExtension() {
    String name = getName();
    int index = name.lastIndexOf('.');
    return index < 0 ? null : name.substring(index + 1);
  }

  public @NotNull String getNameWithoutExtension() {
    String name = getName();
    int index = name.lastIndexOf('.');
    return index < 0 ? name : name.substring(0, index);
  }

  public @NotNull FileType getFileType() {
    return FileTypeRegistry.getInstance().getFileTypeByFile(this);
  }

  /**
   * Always UTF-8 here, unlike the platform, which takes the file's charset from its stored or
   * encoding settings.
   */
  public @NotNull Charset getCharset() {
    return StandardCharsets.UTF_8;
  }

  public abstract byte @NotNull [] contentsToByteArray() throws IOException;

  public @NotNull InputStream getInputStream() throws IOException {
    return new java.io.ByteArrayInputStream(contentsToByteArray());
  }

  public void setBinaryContent(byte @NotNull [] content) throws IOException {
    throw new IOException("Cannot write " + getUrl());
  }

  public @NotNull VirtualFile createChildData(@Nullable Object requestor, @NotNull String name) throws IOException {
    throw new IOException("Cannot create a file in " + getUrl());
  }

  public @NotNull VirtualFile createChildDirectory(@Nullable Object requestor, @NotNull String name) throws IOException {
    throw new IOException("Cannot create a directory in " + getUrl());
  }

  public void delete(@Nullable Object requestor) throws IOException {
    throw new IOException("Cannot delete " + getUrl());
  }

  public void rename(@Nullable Object requestor, @NotNull String newName) throws IOException {
    throw new IOException("Cannot rename " + getUrl());
  }

  public abstract long getTimeStamp();

  /**
   * Equals the time stamp here, unlike the platform, whose modification stamp counts changes to
   * the file.
   */
  public long getModificationStamp() {
    return getTimeStamp();
  }

  public abstract long getLength();

  public boolean isInLocalFileSystem() {
    return false;
  }

  public @NotNull Path toNioPath() {
    throw new UnsupportedOperationException("Not a local file: " + getUrl());
  }

  public abstract void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable);

  public void refresh(boolean asynchronous, boolean recursive) {
    refresh(asynchronous, recursive, null);
  }

  @Override
  public String toString() {
    return "file://" + getPath();
  }
}
