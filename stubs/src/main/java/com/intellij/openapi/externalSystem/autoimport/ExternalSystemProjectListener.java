// Stand-in for the host: ExternalSystemProjectListener, told when an external project reloads.
package com.intellij.openapi.externalSystem.autoimport;

import org.jetbrains.annotations.NotNull;

public interface ExternalSystemProjectListener {
  default void onProjectReloadStart() {
  }

  default void onProjectReloadFinish(@NotNull ExternalSystemRefreshStatus status) {
  }

  default void onSettingsFilesListChange() {
  }
}
