/*
 * Keeps a module's Go library settings in a GoLibrariesState persisted under the "GoLibraries"
 * name, with the shared handling in GoLibrariesService. Change notifications go to just one
 * project, the one that owns the module.
 */
package com.selradex.project;

import com.intellij.openapi.components.State;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

@State(name = "GoLibraries")
public class GoModuleLibrariesService extends GoLibrariesService<GoLibrariesState> {
  @NotNull private final Module myModule;

  public GoModuleLibrariesService(@NotNull Module module) {
    super(new GoLibrariesState());
    myModule = module;
  }

  public static GoModuleLibrariesService getInstance(@NotNull Module module) {
    return module.getService(GoModuleLibrariesService.class);
  }

  @Override
  protected Project @NotNull [] getProjectsToNotify() {
    return new Project[]{myModule.getProject()};
  }
}
