// Stand-in for the host: ModuleRootListener, told when the roots of a project's modules change.
package com.intellij.openapi.roots;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

public interface ModuleRootListener extends EventListener {
  default void rootsChanged(@NotNull ModuleRootEvent event) {
  }
}
