// Stand-in for the host: ModuleListener, told when modules are added to or removed from a project.
package com.intellij.openapi.project;

import java.util.EventListener;

import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NotNull;

public interface ModuleListener extends EventListener {
  default void beforeModuleRemoved(@NotNull Project project, @NotNull Module module) {
  }
}
