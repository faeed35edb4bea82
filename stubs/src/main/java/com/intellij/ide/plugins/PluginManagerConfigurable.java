// Stand-in for the host: PluginManagerConfigurable, the plug-ins settings page (not shown without a screen).
package com.intellij.ide.plugins;

import com.intellij.openapi.project.Project;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PluginManagerConfigurable {
  private PluginManagerConfigurable() {
  }

  /** Would open the page with the plug-ins ticked for enabling; loaded plug-ins are already enabled. */
  public static void showPluginConfigurableAndEnable(@Nullable Project project, @NotNull Set<? extends IdeaPluginDescriptor> descriptors) {
  }
}
