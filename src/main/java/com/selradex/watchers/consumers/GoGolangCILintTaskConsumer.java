/*
 * Defines the golangci-lint file-watcher template, which runs "run --disable=typecheck" on the
 * changed file's directory. During configuration it offers to install the linter from its module
 * path when no executable is found.
 */
package com.selradex.watchers.consumers;

import com.selradex.GoEnvironmentUtil;
import com.selradex.i18n.GoBundle;
import com.intellij.ide.macro.FileDirMacro;
import com.intellij.openapi.project.Project;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoGolangCILintTaskConsumer extends GoToolTaskConsumer {
  /**
   * Computed once when the class loads; the same value is used as the program name and for the
   * lookup in installGoToolIfNeeded.
   */
  private static final String EXECUTABLE_NAME = GoEnvironmentUtil.getBinaryFileNameForPath("golangci-lint");

  @Override
  @NotNull
  public TaskOptions getOptionsTemplate() {
    TaskOptions options = createDefaultOptions();
    options.setName("golangci-lint");
    options.setDescription(GoBundle.message("go.file.watcher.golangci.description"));
    options.setProgram(EXECUTABLE_NAME);
    options.setArguments("run --disable=typecheck $" + new FileDirMacro().getName() + "$");
    return options;
  }

  @Override
  public void additionalConfiguration(@NotNull Project project, @Nullable PsiFile file, @NotNull TaskOptions options) {
    super.additionalConfiguration(project, file, options);
    installGoToolIfNeeded(project, file, EXECUTABLE_NAME, "github.com/golangci/golangci-lint/cmd/golangci-lint");
  }
}
