// Stand-in for the host: IdeaPluginDescriptor, what a plug-in descriptor says about its plug-in.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IdeaPluginDescriptor {
  @NotNull PluginId getPluginId();

  @Nullable String getName();

  @Nullable String getVersion();

  /** The jar or directory the descriptor was loaded from. */
  @NotNull Path getPluginPath();

  boolean isEnabled();
}
