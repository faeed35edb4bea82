// Stand-in for the host: finds the code style settings of a project, file or editor; each project has its own.
package com.intellij.application.options;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

public final class CodeStyle {
  private static final Map<Project, CodeStyleSettings> ourProjectSettings = Collections.synchronizedMap(new WeakHashMap<>());
  /** The settings used where there is no project. */
  private static final CodeStyleSettings ourDefaultSettings = new CodeStyleSettings();

  private CodeStyle() {
  }

  @NotNull
  public static CodeStyleSettings getSettings(@NotNull Project project) {
    return ourProjectSettings.computeIfAbsent(project, p -> new CodeStyleSettings());
  }

  @NotNull
  public static CodeStyleSettings getSettings(@NotNull PsiFile file) {
    return getSettings(file.getProject());
  }

  @NotNull
  public static CodeStyleSettings getSettings(@NotNull Editor editor) {
    Project project = editor.getProject();
    return project != null ? getSettings(project) : ourDefaultSettings;
  }

  @NotNull
  public static <T extends CustomCodeStyleSettings> T getCustomSettings(@NotNull PsiFile file, @NotNull Class<T> customSettingsClass) {
    return getSettings(file).getCustomSettings(customSettingsClass);
  }

  @NotNull
  public static CommonCodeStyleSettings getLanguageSettings(@NotNull PsiFile file, @NotNull Language language) {
    return getSettings(file).getCommonSettings(language);
  }

  /** Always true here: a project's settings are its own, not a shared scheme's. */
  public static boolean usesOwnSettings(@NotNull Project project) {
    return true;
  }
}
