// Stand-in for the host: ConversionContext, the project being converted.
package com.intellij.conversion;

import java.nio.file.Path;

import com.intellij.openapi.components.StorageScheme;
import org.jetbrains.annotations.NotNull;

public interface ConversionContext {
  @NotNull StorageScheme getStorageScheme();

  /** The project's settings directory (".idea"). */
  @NotNull Path getSettingsBaseDir();

  @NotNull ComponentManagerSettings getWorkspaceSettings() throws CannotConvertException;
}
