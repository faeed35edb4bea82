// Stand-in for the host: PortField, a spinner for a port number (1..65535).
package com.intellij.ui;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class PortField extends JSpinner {
  public PortField(int value, int min) {
    super(new SpinnerNumberModel(value, min, 65535, 1));
  }

  public int getNumber() {
    return ((Number)getValue()).intValue();
  }

  public void setNumber(int number) {
    setValue(number);
  }
}
