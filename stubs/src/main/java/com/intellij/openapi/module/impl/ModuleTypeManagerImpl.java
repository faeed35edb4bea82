// Stand-in for the host: ModuleTypeManagerImpl, the plain ModuleTypeManager (web modules by default).
package com.intellij.openapi.module.impl;

import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.ModuleTypeManager;
import com.intellij.openapi.module.WebModuleTypeBase;
import org.jetbrains.annotations.NotNull;

public class ModuleTypeManagerImpl extends ModuleTypeManager {
  @Override
  public @NotNull ModuleType<?> getDefaultModuleType() {
    return WebModuleTypeBase.getInstance();
  }
}
