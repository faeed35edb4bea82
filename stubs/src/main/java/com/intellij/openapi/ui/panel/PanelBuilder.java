// Stand-in for the host: PanelBuilder, builds a form panel.
package com.intellij.openapi.ui.panel;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public interface PanelBuilder {
  @NotNull JPanel createPanel();
}
