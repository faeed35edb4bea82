// Stand-in for the host: GridBagPanelBuilder, a PanelBuilder laid out with a GridBagLayout.
package com.intellij.openapi.ui.panel;

public interface GridBagPanelBuilder extends PanelBuilder {
}
