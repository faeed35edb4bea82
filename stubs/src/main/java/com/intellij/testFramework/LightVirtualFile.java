// Stand-in for the host: a virtual file that lives in memory only, holding its text.
package com.intellij.testFramework;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LightVirtualFile extends VirtualFile {
  private static final VirtualFileSystem FILE_SYSTEM = new VirtualFileSystem() {
    @NotNull
    @Override
    public String getProtocol() {
      return "mock";
    }

    @Nullable
    @Override
    public VirtualFile findFileByPath(@NotNull String path) {
      return null;
    }

    @Nullable
    @Override
    public VirtualFile refreshAndFindFileByPath(@NotNull String path) {
      return null;
    }

    @Override
    public void refresh(boolean asynchronous) {
    }
  };

  private final String myName;
  private final FileType myFileType;
  private final Language myLanguage;
  private CharSequence myContent;
  private final long myStamp = System.nanoTime();

  public LightVirtualFile(@NotNull String name, @Nullable FileType fileType, @NotNull CharSequence text) {
    myName = name;
    myFileType = fileType;
    myLanguage = fileType instanceof LanguageFileType ? ((LanguageFileType)fileType).getLanguage() : null;
    myContent = text;
  }

  public LightVirtualFile(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    myName = name;
    myFileType = null;
    myLanguage = language;
    myContent = text;
  }

  @NotNull
  public CharSequence getContent() {
    return myContent;
  }

  @Nullable
  public Language getLanguage() {
    return myLanguage;
  }

  @NotNull
  @Override
  public FileType getFileType() {
    return myFileType != null ? myFileType : super.getFileType();
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }

  @NotNull
  @Override
  public VirtualFileSystem getFileSystem() {
    return FILE_SYSTEM;
  }

  @NotNull
  @Override
  public String getPath() {
    return "/" + myName;
  }

  @Override
  public boolean isWritable() {
    return true;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Nullable
  @Override
  public VirtualFile getParent() {
    return null;
  }

  @Override
  public VirtualFile @NotNull [] getChildren() {
    return VirtualFile.EMPTY_ARRAY;
  }

  @Override
  public byte @NotNull [] contentsToByteArray() {
    // Always encodes the text as UTF-8; the platform class encodes with the file's own charset, so
    // getLength can differ from it for non-ASCII text.
    return myContent.toString().getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public long getTimeStamp() {
    return myStamp;
  }

  @Override
  public long getLength() {
    return contentsToByteArray().length;
  }

  @Override
  public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) {
    if (postRunnable != null) postRunnable.run();
  }
}
