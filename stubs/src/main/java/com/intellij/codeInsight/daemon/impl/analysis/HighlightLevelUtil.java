// Stand-in for the host: changes how much of a file is highlighted.
package com.intellij.codeInsight.daemon.impl.analysis;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public final class HighlightLevelUtil {
  private HighlightLevelUtil() {
  }

  public static void forceRootHighlighting(@NotNull PsiFile file, @NotNull FileHighlightingSetting level) {
    HighlightingSettingsPerFile.getInstance(file.getProject()).setHighlightingSettingForRoot(file, level);
  }
}
