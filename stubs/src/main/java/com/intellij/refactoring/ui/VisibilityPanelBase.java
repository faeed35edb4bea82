// Stand-in for the host: the panel that chooses the visibility of a member in a refactoring dialog.
package com.intellij.refactoring.ui;

import javax.swing.JPanel;

public abstract class VisibilityPanelBase<V> extends JPanel {
}
