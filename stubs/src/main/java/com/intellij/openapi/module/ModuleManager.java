// Stand-in for the host: ModuleManager, the modules of a project.
package com.intellij.openapi.module;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service
public final class ModuleManager {
  private final List<Module> myModules = new CopyOnWriteArrayList<>();

  public ModuleManager(@NotNull Project project) {
  }

  public static @NotNull ModuleManager getInstance(@NotNull Project project) {
    return project.getService(ModuleManager.class);
  }

  /** Adds a module that the host has made for the project. */
  public void addModule(@NotNull Module module) {
    myModules.add(module);
  }

  public @NotNull Module @NotNull [] getModules() {
    return myModules.toArray(Module.EMPTY_ARRAY);
  }
}
