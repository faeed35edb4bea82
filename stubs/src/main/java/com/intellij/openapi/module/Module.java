// Stand-in for the host: Module, a part of a project with its own content roots and services.
package com.intellij.openapi.module;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

public interface Module extends ComponentManager {
  Module[] EMPTY_ARRAY = new Module[0];

  @NotNull String getName();

  @NotNull Project getProject();

  @NotNull String getModuleFilePath();

  /** The files under the module's content roots. */
  @NotNull GlobalSearchScope getModuleContentScope();
}
