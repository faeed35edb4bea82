// Stand-in for the host: IntegerField, a text field holding an int within bounds.
package com.intellij.ui.components.fields;

import com.intellij.ui.components.JBTextField;

import org.jetbrains.annotations.Nullable;

public class IntegerField extends JBTextField {
  private final @Nullable String myValueName;
  private final int myMinValue;
  private final int myMaxValue;
  private int myDefaultValue;

  public IntegerField(@Nullable String valueName, int minValue, int maxValue) {
    myValueName = valueName;
    myMinValue = minValue;
    myMaxValue = maxValue;
    myDefaultValue = minValue;
    setValue(minValue);
  }

  public void setDefaultValue(int defaultValue) {
    myDefaultValue = defaultValue;
  }

  /** The typed number kept within the bounds; text that is not a number gives the default value. */
  public int getValue() {
    try {
      long value = Long.parseLong(getText().trim());
      return (int)Math.max(myMinValue, Math.min(myMaxValue, value));
    }
    catch (NumberFormatException e) {
      return myDefaultValue;
    }
  }

  public void setValue(int value) {
    setText(String.valueOf(value));
  }
}
