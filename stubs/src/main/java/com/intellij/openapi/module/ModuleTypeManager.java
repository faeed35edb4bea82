// Stand-in for the host: ModuleTypeManager, the module types the host knows (an application service).
package com.intellij.openapi.module;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;

public abstract class ModuleTypeManager {
  /** The registered service, else the plain one. */
  public static @NotNull ModuleTypeManager getInstance() {
    ModuleTypeManager manager = ApplicationManager.getApplication().getService(ModuleTypeManager.class);
    return manager != null ? manager : new com.intellij.openapi.module.impl.ModuleTypeManagerImpl();
  }

  public abstract @NotNull ModuleType<?> getDefaultModuleType();
}
