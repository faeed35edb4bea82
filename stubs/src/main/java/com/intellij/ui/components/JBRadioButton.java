// Stand-in for the host: JBRadioButton, a radio button (a plain Swing JRadioButton).
package com.intellij.ui.components;

import javax.swing.JRadioButton;

public class JBRadioButton extends JRadioButton {
  public JBRadioButton(String text) {
    super(text);
  }
}
