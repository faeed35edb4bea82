// Stand-in for the host: ProjectFileDirMacro, $ProjectFileDir$, the directory of the current project.
package com.intellij.ide.macro;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProjectFileDirMacro extends Macro implements PathMacro {
  @Override
  public @NotNull String getName() {
    return "ProjectFileDir";
  }

  @Override
  public @NotNull String getDescription() {
    // Fixed English text here; the platform takes descriptions from its message bundle.
    return "Project file directory";
  }

  @Override
  public @Nullable String expand(@NotNull DataContext dataContext) {
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    return project == null ? null : project.getBasePath();
  }
}
