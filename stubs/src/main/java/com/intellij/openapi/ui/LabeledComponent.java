// Stand-in for the host: the platform LabeledComponent.
package com.intellij.openapi.ui;

public class LabeledComponent<Comp extends javax.swing.JComponent> extends javax.swing.JPanel {
}
