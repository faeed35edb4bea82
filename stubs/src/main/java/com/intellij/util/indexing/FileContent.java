// Stand-in for the host: a file and its content, as handed to a file-based index.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileContent {
  private final VirtualFile myFile;
  private final Project myProject;
  private byte[] myContent;

  public FileContent(@NotNull VirtualFile file, @Nullable Project project) {
    myFile = file;
    myProject = project;
  }

  @NotNull
  public VirtualFile getFile() {
    return myFile;
  }

  @NotNull
  public String getFileName() {
    return myFile.getName();
  }

  @Nullable
  public Project getProject() {
    return myProject;
  }

  public byte @NotNull [] getContent() {
    if (myContent == null) {
      try {
        myContent = myFile.isDirectory() ? new byte[0] : myFile.contentsToByteArray();
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return myContent;
  }

  @NotNull
  public CharSequence getContentAsText() {
    // Always decodes the bytes as UTF-8 in this stub, where the host's FileContent decodes them
    // with the file's detected charset.
    return new String(getContent(), StandardCharsets.UTF_8);
  }
}
