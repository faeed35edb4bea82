// Stand-in for the host: ExternalSystemProjectAware, an external project the tracker reloads.
package com.intellij.openapi.externalSystem.autoimport;

import java.util.Set;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

public interface ExternalSystemProjectAware {
  @NotNull ExternalSystemProjectId getProjectId();

  @NotNull Set<String> getSettingsFiles();

  void subscribe(@NotNull ExternalSystemProjectListener listener, @NotNull Disposable parentDisposable);

  void reloadProject(@NotNull ExternalSystemProjectReloadContext context);
}
