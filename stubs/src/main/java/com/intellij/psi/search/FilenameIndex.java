// Stand-in for the host: finds the registered files by name.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.IdFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FilenameIndex {
  @NotNull
  public static Collection<VirtualFile> getVirtualFilesByName(@NotNull String name, @NotNull GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    for (VirtualFile file : FileBasedIndex.getInstance().getRegisteredFiles(scope)) {
      if (name.equals(file.getName())) result.add(file);
    }
    return result;
  }

  /** Passes each distinct name of the files in scope; this host has no file ids, so {@code filter} is not applied. */
  public static boolean processAllFileNames(@NotNull Processor<? super String> processor, @NotNull GlobalSearchScope scope,
                                            @Nullable IdFilter filter) {
    Set<String> names = new LinkedHashSet<>();
    for (VirtualFile file : FileBasedIndex.getInstance().getRegisteredFiles(scope)) {
      names.add(file.getName());
    }
    for (String name : names) {
      if (!processor.process(name)) return false;
    }
    return true;
  }

  /** Passes the PSI of each file (or, with {@code directories}, each directory) named {@code name}. */
  public static boolean processFilesByName(@NotNull String name, boolean directories,
                                           @NotNull Processor<? super PsiFileSystemItem> processor,
                                           @NotNull GlobalSearchScope scope, @NotNull Project project) {
    PsiManager psiManager = PsiManager.getInstance(project);
    for (VirtualFile file : getVirtualFilesByName(name, scope)) {
      if (file.isDirectory() && !directories) continue;
      PsiFileSystemItem item = file.isDirectory() ? psiManager.findDirectory(file) : psiManager.findFile(file);
      if (item != null && !processor.process(item)) return false;
    }
    return true;
  }
}
