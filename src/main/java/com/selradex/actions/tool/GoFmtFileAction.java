/*
 * Configures an executor that runs the Go tool's fmt subcommand over the chosen file paths as an
 * external tool action. The base class supplies the project, optional module, files, progress
 * title and paths, and createExecutor turns them into one executor.
 */
package com.selradex.actions.tool;

import com.selradex.util.GoExecutor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFmtFileAction extends GoExternalToolsAction {
  @Override
  protected boolean isUndoTransparentAction() {
    return true;
  }

  @Override
  protected @NotNull GoExecutor createExecutor(@NotNull Project project,
                                               @Nullable Module module,
                                               @NotNull Collection<VirtualFile> files,
                                               @NotNull @NlsContexts.ProgressTitle String title,
                                               String @NotNull ... filePaths) {
    // The work directory comes from the files collection, the title becomes the presentable name,
    // and filePaths, which may be empty, follow fmt as path parameters.
    return GoExecutor.in(project, module)
      .disablePty()
      .withWorkDirectory(getFirstParentPath(files))
      .withPresentableName(title)
      .withParameters("fmt")
      .withPathParameters(filePaths);
  }
}
