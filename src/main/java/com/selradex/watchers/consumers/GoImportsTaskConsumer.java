/*
 * Defines the goimports file-watcher template, which runs the tool with -w on the changed file and
 * reports that same file as output. During configuration it offers to install goimports from
 * golang.org/x/tools when no executable can be found.
 */
package com.selradex.watchers.consumers;

import com.selradex.GoEnvironmentUtil;
import com.selradex.i18n.GoBundle;
import com.intellij.ide.macro.FilePathMacro;
import com.intellij.openapi.project.Project;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoImportsTaskConsumer extends GoToolTaskConsumer {
  private static final String EXECUTABLE_NAME = GoEnvironmentUtil.getBinaryFileNameForPath("goimports");

  @Override
  @NotNull
  public TaskOptions getOptionsTemplate() {
    TaskOptions options = createDefaultOptions();
    options.setName("goimports");
    options.setDescription(GoBundle.message("go.file.watcher.go.imports.description"));
    options.setProgram(EXECUTABLE_NAME);
    options.setArguments("-w $" + new FilePathMacro().getName() + "$");
    options.setOutput("$" + new FilePathMacro().getName() + "$");
    return options;
  }

  @Override
  public void additionalConfiguration(@NotNull Project project, @Nullable PsiFile file, @NotNull TaskOptions options) {
    // Base configuration runs first. The install prompt then follows, and it is skipped when a
    // valid binary is found or this consumer has already asked in this project.
    super.additionalConfiguration(project, file, options);
    installGoToolIfNeeded(project, file, EXECUTABLE_NAME, "golang.org/x/tools/cmd/goimports");
  }
}
