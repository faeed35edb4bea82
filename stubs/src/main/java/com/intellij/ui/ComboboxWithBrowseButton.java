// Stand-in for the host: ComboboxWithBrowseButton, a combo box with a browse button.
package com.intellij.ui;

import com.intellij.openapi.ui.ComponentWithBrowseButton;

import javax.swing.JComboBox;

import org.jetbrains.annotations.NotNull;

public class ComboboxWithBrowseButton extends ComponentWithBrowseButton<JComboBox> {
  public ComboboxWithBrowseButton(@NotNull JComboBox comboBox) {
    super(comboBox, null);
  }

  public @NotNull JComboBox getComboBox() {
    return getChildComponent();
  }
}
