// Stand-in for the host: PluginsAdvertiser, installs plug-ins from the marketplace (the stand-in host installs none).
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement;

import java.util.Set;

import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PluginsAdvertiser {
  private PluginsAdvertiser() {
  }

  /** Nothing is installed, so {@code onSuccess} is not run. */
  public static void installAndEnable(@Nullable Project project, @NotNull Set<PluginId> pluginIds, boolean showDialog,
                                      @NotNull Runnable onSuccess) {
  }
}
