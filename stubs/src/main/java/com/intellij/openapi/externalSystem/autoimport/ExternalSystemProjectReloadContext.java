// Stand-in for the host: ExternalSystemProjectReloadContext, why an external project is reloaded.
package com.intellij.openapi.externalSystem.autoimport;

import org.jetbrains.annotations.NotNull;

public interface ExternalSystemProjectReloadContext {
  /** Whether files changed in ways not told by the settings files context. */
  boolean getHasUndefinedModifications();

  @NotNull ExternalSystemSettingsFilesReloadContext getSettingsFilesContext();
}
