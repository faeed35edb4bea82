// Stand-in for the host: ExternalSystemSettingsFilesReloadContext, the settings files changed since the last reload.
package com.intellij.openapi.externalSystem.autoimport;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface ExternalSystemSettingsFilesReloadContext {
  @NotNull Set<String> getUpdated();

  @NotNull Set<String> getCreated();

  @NotNull Set<String> getDeleted();
}
