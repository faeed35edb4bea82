// Stand-in for the host: finds the registered files by file type.
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class FileTypeIndex {
  @NotNull
  public static Collection<VirtualFile> getFiles(@NotNull FileType fileType, @NotNull GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    // Scans every registered file in scope on each call, rather than reading a prebuilt index as
    // the library's FileTypeIndex does.
    for (VirtualFile file : FileBasedIndex.getInstance().getRegisteredFiles(scope)) {
      if (!file.isDirectory() && fileType.equals(file.getFileType())) result.add(file);
    }
    return result;
  }

  public static boolean containsFileOfType(@NotNull FileType fileType, @NotNull GlobalSearchScope scope) {
    return !getFiles(fileType, scope).isEmpty();
  }
}
