/*
 * Defines a per-project settings page titled from the build-tags bundle message, whose content for
 * each module comes from GoModuleAwareConfigurable calling createModuleConfigurable.
 */
package com.selradex.configuration;

import com.selradex.i18n.GoBundle;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class GoProjectSettingsConfigurable extends GoModuleAwareConfigurable {
  public GoProjectSettingsConfigurable(@NotNull Project project) {
    super(project, GoBundle.message("go.settings.build.tags.display.name"), "Configuring_build_constraints_and_vendoring");
  }

  @NotNull
  @Override
  protected UnnamedConfigurable createModuleConfigurable(Module module) {
    // A fresh GoModuleSettingsConfigurable is made for each module the base class asks about,
    // always with false as its second argument.
    return new GoModuleSettingsConfigurable(module, false);
  }
}
