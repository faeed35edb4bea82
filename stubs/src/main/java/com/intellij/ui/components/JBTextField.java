// Stand-in for the host: JBTextField, a text field (a plain Swing JTextField).
package com.intellij.ui.components;

import javax.swing.JTextField;

public class JBTextField extends JTextField {
  public JBTextField() {
  }
}
