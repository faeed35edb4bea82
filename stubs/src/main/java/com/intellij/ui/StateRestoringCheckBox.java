// Stand-in for the host: StateRestoringCheckBox, a check box of a find-usages dialog (a plain Swing JCheckBox).
package com.intellij.ui;

import javax.swing.JCheckBox;

public class StateRestoringCheckBox extends JCheckBox {
  public StateRestoringCheckBox(String text, boolean selected) {
    super(text, selected);
  }
}
