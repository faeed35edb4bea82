package com.selradex.project;

import com.selradex.GoFileType;
import com.selradex.psi.properties.GoFileProperties;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.NoAccessDuringPsiEvents;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.GeneratedSourcesFilter;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class GoGeneratedSourcesFilter extends GeneratedSourcesFilter {
  public static final Pattern GENERATED_PATTERN = Pattern.compile("^// Code generated .* DO NOT EDIT\\.$");

  @Override
  public boolean isGeneratedSource(@NotNull VirtualFile file, @NotNull Project project) {
    if (!file.isValid() || file.isDirectory()) return false;
    if (!FileTypeRegistry.getInstance().isFileOfType(file, GoFileType.INSTANCE)) return false;
    if (NoAccessDuringPsiEvents.isInsideEventProcessing()) return false;
    GoFileProperties fileProps = GoFileProperties.GIST.getFileData(project, file);
    return fileProps != null && fileProps.isGenerated;
  }
}
