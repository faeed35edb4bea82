// Stand-in for the host: ModuleBuilderListener, told when a module builder has created its module.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;

public interface ModuleBuilderListener {
  void moduleCreated(@NotNull Module module);
}
