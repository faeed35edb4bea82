/*
 * Picks a default highlighting level for Go files. A real, valid Go file in a non-default project
 * gets SKIP_HIGHLIGHTING when it is too large for code insight or exceeds
 * GO_FILE_HIGHLIGHTING_LIMIT. Every other case returns null and leaves the decision to other
 * settings.
 */
package com.selradex.highlighting;

import com.selradex.GoConstants;
import com.selradex.GoFileType;
import com.intellij.codeInsight.daemon.impl.analysis.DefaultHighlightingSettingProvider;
import com.intellij.codeInsight.daemon.impl.analysis.FileHighlightingSetting;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.testFramework.LightVirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoHighlightingSettingsProvider extends DefaultHighlightingSettingProvider {
  @Nullable
  @Override
  public FileHighlightingSetting getDefaultSetting(@NotNull Project project, @NotNull VirtualFile file) {
    // In-memory light files and the default project are never restricted by this provider.
    if (file instanceof LightVirtualFile) return null;
    if (project.isDefault()) return null;
    if (file.getFileType() != GoFileType.INSTANCE) return null;
    if (!file.isValid()) return null;
    // Either size check alone is enough to skip highlighting.
    if (!(SingleRootFileViewProvider.isTooLargeForIntelligence(file) ||
          SingleRootFileViewProvider.fileSizeIsGreaterThan(file, GoConstants.GO_FILE_HIGHLIGHTING_LIMIT))) {
      return null;
    }
    return FileHighlightingSetting.SKIP_HIGHLIGHTING;
  }
}
