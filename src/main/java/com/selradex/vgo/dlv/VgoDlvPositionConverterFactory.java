/*
 * Supplies the module-aware position converter for Delve sessions, wrapped in
 * DlvPositionConverter.Caching, but only when the project's integration setting is enabled.
 */
package com.selradex.vgo.dlv;

import com.selradex.dlv.location.DlvPositionConverter;
import com.selradex.dlv.location.DlvPositionConverterFactory;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoDlvPositionConverterFactory implements DlvPositionConverterFactory {
  @Nullable
  @Override
  public DlvPositionConverter createPositionConverter(@NotNull Project project,
                                                      @Nullable Module module,
                                                      @NotNull Set<String> remoteFilePaths) {
    if (VgoProjectSettings.getInstance(project).isIntegrationEnabled()) {
      return new DlvPositionConverter.Caching(new VgoDlvPositionConverter(project, module, remoteFilePaths));
    }
    // Null means this factory provides no converter while integration is disabled.
    return null;
  }
}
