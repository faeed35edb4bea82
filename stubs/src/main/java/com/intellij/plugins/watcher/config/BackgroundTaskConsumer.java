// Stand-in for the host: BackgroundTaskConsumer, a kind of file watcher a plug-in offers, with its settings template.
package com.intellij.plugins.watcher.config;

import com.intellij.openapi.project.Project;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BackgroundTaskConsumer {
  /** Whether the watcher is offered for the file. */
  public abstract boolean isAvailable(@NotNull PsiFile file);

  /** The settings a new watcher of this kind starts with. */
  public abstract @NotNull TaskOptions getOptionsTemplate();

  /** Completes the settings when the user adds such a watcher. */
  public void additionalConfiguration(@NotNull Project project, @Nullable PsiFile file, @NotNull TaskOptions options) {
  }
}
