// Stand-in for the host: VirtualFileGist, data computed from a file and kept until the file changes.
package com.intellij.util.gist;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VirtualFileGist<Data> {
  Data getFileData(@Nullable Project project, @NotNull VirtualFile file);

  @FunctionalInterface
  interface GistCalculator<Data> {
    Data calcData(@Nullable Project project, @NotNull VirtualFile file);
  }
}
