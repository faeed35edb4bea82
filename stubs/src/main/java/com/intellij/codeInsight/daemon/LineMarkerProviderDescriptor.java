// Stand-in for the host: a gutter icon provider with a name and icon, that the user can turn off.
package com.intellij.codeInsight.daemon;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LineMarkerProviderDescriptor implements LineMarkerProvider {
  public abstract @Nullable String getName();

  public @Nullable Icon getIcon() {
    return null;
  }

  public boolean isEnabledByDefault() {
    return true;
  }

  /** Identifies the provider in the settings. */
  public @NotNull String getId() {
    return getClass().getName();
  }
}
