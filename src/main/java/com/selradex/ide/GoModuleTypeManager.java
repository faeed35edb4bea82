/*
 * Makes the IDE's default module type a web module type whose builder is a GoModuleBuilder, so
 * default-type lookups produce Go module creation.
 */
package com.selradex.ide;

import com.selradex.project.GoModuleBuilder;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.WebModuleTypeBase;
import com.intellij.openapi.module.impl.ModuleTypeManagerImpl;

import org.jetbrains.annotations.NotNull;

public class GoModuleTypeManager extends ModuleTypeManagerImpl {
  // web module type that creates GoModuleBuilder
  private static final WebModuleTypeBase<GoModuleBuilder> WEB_MODULE_TYPE = new WebModuleTypeBase<GoModuleBuilder>() {
    @NotNull
    @Override
    public GoModuleBuilder createModuleBuilder() {
      return new GoModuleBuilder();
    }
  };

  @Override
  public ModuleType<?> getDefaultModuleType() {
    return WEB_MODULE_TYPE;
  }
}
