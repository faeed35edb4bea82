// Stand-in for the host: accepts the files of the given file types.
package com.intellij.util.indexing;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DefaultFileTypeSpecificInputFilter implements FileBasedIndex.InputFilter {
  private final List<FileType> myFileTypes;

  public DefaultFileTypeSpecificInputFilter(FileType @NotNull ... fileTypes) {
    myFileTypes = Arrays.asList(fileTypes);
  }

  @Override
  public boolean acceptInput(@NotNull VirtualFile file) {
    return !file.isDirectory() && myFileTypes.contains(file.getFileType());
  }
}
