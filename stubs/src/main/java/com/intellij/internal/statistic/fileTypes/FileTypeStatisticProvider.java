// Stand-in for the host: FileTypeStatisticProvider, tells which plug-in a file type in use belongs to.
package com.intellij.internal.statistic.fileTypes;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;

import org.jetbrains.annotations.NotNull;

public interface FileTypeStatisticProvider {
  @NotNull String getPluginId();

  boolean accept(@NotNull Editor editor, @NotNull FileType fileType);
}
