// Stand-in for the host: NonProjectFileWritingAccessProvider, tells whether a file outside the project may be edited.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class NonProjectFileWritingAccessProvider {
  /** A writable file of the project's content may be edited; a file outside it (a library) may not. */
  public static boolean isWriteAccessAllowed(@NotNull VirtualFile file, @NotNull Project project) {
    return file.isWritable() && ProjectFileIndex.getInstance(project).isInContent(file);
  }
}
