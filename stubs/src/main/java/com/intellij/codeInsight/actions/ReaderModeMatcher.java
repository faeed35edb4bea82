// Stand-in for the host: decides whether a file opens in reader mode.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReaderModeMatcher {
  /** True or false to decide, null to leave it to others. */
  @Nullable Boolean matches(@NotNull Project project, @NotNull VirtualFile file, @Nullable Editor editor,
                            @NotNull ReaderModeProvider.ReaderMode mode);
}
