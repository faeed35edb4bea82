/*
 * Tells the file-type usage statistics that editors showing Go files belong to the plugin id
 * returned by getPluginId, with accept matching only the singleton GoFileType by identity.
 */
package com.selradex.statistics;

import com.selradex.GoFileType;
import com.intellij.internal.statistic.fileTypes.FileTypeStatisticProvider;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;

import org.jetbrains.annotations.NotNull;

final class GoFileTypeStatisticsProvider implements FileTypeStatisticProvider {
  @NotNull
  @Override
  public String getPluginId() {
    return "org.jetbrains.plugins.go";
  }

  @Override
  public boolean accept(@NotNull Editor editor, @NotNull FileType fileType) {
    return fileType == GoFileType.INSTANCE;
  }
}
