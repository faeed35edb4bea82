// Stand-in for the host: the platform GridBagPanelBuilder.
package com.intellij.openapi.ui.panel;

public interface GridBagPanelBuilder extends PanelBuilder {
}
