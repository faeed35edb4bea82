/*
 * Picks a target environment configuration for a project and optional module by asking each
 * registered extension in turn. The static helper walks the extension list in registration order
 * and returns the first non-null answer, or null when no provider answers.
 */
package com.selradex.execution;

import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DefaultTargetEnvironmentProvider {
  ExtensionPointName<DefaultTargetEnvironmentProvider> EP_NAME
    = ExtensionPointName.create("com.selradex.execution.defaultTargetEnvironmentProvider");

  @Nullable
  TargetEnvironmentConfiguration getTargetEnvironment(@NotNull Project project, @Nullable Module module);

  @Nullable
  static TargetEnvironmentConfiguration getDefaultTargetEnvironment(@NotNull Project project, @Nullable Module module) {
    // The first provider to return non-null wins, so providers later in the list are never asked
    // once an earlier one answers.
    for (DefaultTargetEnvironmentProvider provider : EP_NAME.getExtensionList()) {
      TargetEnvironmentConfiguration environment = provider.getTargetEnvironment(project, module);
      if (environment != null) return environment;
    }
    return null;
  }
}
