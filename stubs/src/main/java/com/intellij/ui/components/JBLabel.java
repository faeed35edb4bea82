// Stand-in for the host: JBLabel, a label (a plain Swing JLabel).
package com.intellij.ui.components;

import javax.swing.JLabel;

public class JBLabel extends JLabel {
  public JBLabel(String text) {
    super(text);
  }
}
