// Stand-in for the host: BorderLayoutPanel, a JPanel with a BorderLayout and chainable adders.
package com.intellij.util.ui.components;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class BorderLayoutPanel extends JPanel {
  public BorderLayoutPanel() {
    super(new BorderLayout());
  }
}
