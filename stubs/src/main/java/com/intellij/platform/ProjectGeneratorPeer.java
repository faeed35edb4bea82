// Stand-in for the host: ProjectGeneratorPeer, the form of a project wizard and the settings it gives.
package com.intellij.platform;

import javax.swing.JComponent;

import com.intellij.openapi.ui.ValidationInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProjectGeneratorPeer<T> {
  @NotNull JComponent getComponent();

  @NotNull T getSettings();

  @Nullable ValidationInfo validate();
}
