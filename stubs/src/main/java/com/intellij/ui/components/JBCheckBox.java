// Stand-in for the host: JBCheckBox, a check box (a plain Swing JCheckBox).
package com.intellij.ui.components;

import javax.swing.JCheckBox;

public class JBCheckBox extends JCheckBox {
  public JBCheckBox(String text) {
    super(text);
  }

  public JBCheckBox(String text, boolean selected) {
    super(text, selected);
  }
}
