// Stand-in for the host: DefaultProjectFactory, gives the default (template) project.
package com.intellij.openapi.project;

import org.jetbrains.annotations.NotNull;

public class DefaultProjectFactory {
  private static final DefaultProjectFactory INSTANCE = new DefaultProjectFactory();

  public static @NotNull DefaultProjectFactory getInstance() {
    return INSTANCE;
  }

  public @NotNull Project getDefaultProject() {
    return ProjectManager.getInstance().getDefaultProject();
  }
}
