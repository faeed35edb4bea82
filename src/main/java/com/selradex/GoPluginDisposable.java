package com.selradex;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/**
 * A parent for what the plug-in registers on a project, disposed with the project (or when the
 * plug-in is unloaded).
 */
@Service
public final class GoPluginDisposable implements Disposable {
  @NotNull
  public static Disposable getInstance(@NotNull Project project) {
    return project.getService(GoPluginDisposable.class);
  }

  @NotNull
  public static Disposable getInstance(@NotNull Module module) {
    return getInstance(module.getProject());
  }

  @Override
  public void dispose() {
  }
}
