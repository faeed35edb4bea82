// Stand-in for the host: the highlighting chosen for each file of a project.
package com.intellij.codeInsight.daemon.impl.analysis;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

public class HighlightingSettingsPerFile {
  private static final Map<Project, HighlightingSettingsPerFile> INSTANCES = new WeakHashMap<>();

  private final Map<PsiFile, FileHighlightingSetting> mySettings = new WeakHashMap<>();

  public static @NotNull HighlightingSettingsPerFile getInstance(@NotNull Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, p -> new HighlightingSettingsPerFile());
    }
  }

  /** The setting chosen for the file; full highlighting if none was chosen. */
  public synchronized @NotNull FileHighlightingSetting getHighlightingSettingForRoot(@NotNull PsiFile file) {
    return mySettings.getOrDefault(file, FileHighlightingSetting.FORCE_HIGHLIGHTING);
  }

  public synchronized void setHighlightingSettingForRoot(@NotNull PsiFile file, @NotNull FileHighlightingSetting setting) {
    mySettings.put(file, setting);
  }
}
