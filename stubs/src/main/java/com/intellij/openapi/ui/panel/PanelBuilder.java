// Stand-in for the host: the platform PanelBuilder.
package com.intellij.openapi.ui.panel;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public interface PanelBuilder {
  @NotNull JPanel createPanel();
}
