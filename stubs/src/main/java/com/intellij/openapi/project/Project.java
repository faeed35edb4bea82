// Stand-in for the host: Project, an opened folder with its modules and project-level services.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Project extends ComponentManager {
  @NotNull String getName();

  /** The project's root directory, or null for a project without one. */
  @Nullable String getBasePath();

  boolean isDefault();

  boolean isOpen();

  boolean isInitialized();
}
