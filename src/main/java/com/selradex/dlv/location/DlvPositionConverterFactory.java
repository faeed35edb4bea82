/*
 * Chooses the converter used to map between local files and the debuggee's paths. Registered
 * extensions are asked in turn, and the default caching converter is the fallback.
 */
package com.selradex.dlv.location;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DlvPositionConverterFactory {
  /**
   * Plugins register factories under this extension point id.
   */
  ExtensionPointName<DlvPositionConverterFactory> EP_NAME = ExtensionPointName.create("com.selradex.dlv.positionConverterFactory");

  @Nullable
  DlvPositionConverter createPositionConverter(@NotNull Project project, @Nullable Module module, @NotNull Set<String> remotePaths);

  @NotNull
  static DlvPositionConverter create(@NotNull Project project, @Nullable Module module, @NotNull Set<String> remotePaths) {
    // Extensions are asked in registration order, and the first non-null converter is used.
    for (DlvPositionConverterFactory factory : EP_NAME.getExtensionList()) {
      DlvPositionConverter converter = factory.createPositionConverter(project, module, remotePaths);
      if (converter != null) {
        return converter;
      }
    }
    // The default path matching is wrapped in the cache, so repeated lookups in either direction
    // reach the delegate only once.
    return new DlvPositionConverter.Caching(new DefaultDlvPositionConverter(project, remotePaths));
  }
}
