// Stand-in for the host: an options panel of check boxes, each bound to a boolean field of the inspection.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.InspectionProfileEntry;

import java.lang.reflect.Field;

import javax.swing.JCheckBox;

import org.jetbrains.annotations.NotNull;

public class MultipleCheckboxOptionsPanel extends InspectionOptionsPanel {
  private final InspectionProfileEntry myOwner;

  public MultipleCheckboxOptionsPanel(@NotNull InspectionProfileEntry owner) {
    myOwner = owner;
  }

  /** Adds a check box showing the owner's public boolean field {@code property}; ticking it sets the field. */
  public void addCheckbox(@NotNull String label, @NotNull String property) {
    Field field;
    try {
      field = myOwner.getClass().getField(property);
    }
    catch (NoSuchFieldException e) {
      throw new IllegalArgumentException("no public field " + property + " in " + myOwner.getClass().getName(), e);
    }
    JCheckBox checkBox = new JCheckBox(label, getValue(field));
    checkBox.addItemListener(e -> setValue(field, checkBox.isSelected()));
    add(checkBox);
  }

  private boolean getValue(@NotNull Field field) {
    try {
      return field.getBoolean(myOwner);
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  private void setValue(@NotNull Field field, boolean value) {
    try {
      field.setBoolean(myOwner, value);
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}
