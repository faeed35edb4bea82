// Stand-in for the host: ProjectManagerListener, told when a project is opened or closed.
package com.intellij.openapi.project;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

public interface ProjectManagerListener extends EventListener {
  default void projectOpened(@NotNull Project project) {
  }
}
