// Stand-in for the host: ModuleRootEvent, the roots of a project's modules changed.
package com.intellij.openapi.roots;

import java.util.EventObject;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class ModuleRootEvent extends EventObject {
  public ModuleRootEvent(@NotNull Project project) {
    super(project);
  }

  public @NotNull Project getProject() {
    return (Project)getSource();
  }
}
