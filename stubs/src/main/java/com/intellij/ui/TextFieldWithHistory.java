// Stand-in for the host: TextFieldWithHistory, an editable combo box that offers earlier entries.
package com.intellij.ui;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.jetbrains.annotations.NotNull;

public class TextFieldWithHistory extends JComboBox<String> {
  private final DefaultComboBoxModel<String> myModel = new DefaultComboBoxModel<>();

  public TextFieldWithHistory() {
    setModel(myModel);
    setEditable(true);
  }

  public void setHistory(@NotNull List<String> history) {
    String text = getText();
    myModel.removeAllElements();
    for (String entry : history) myModel.addElement(entry);
    setText(text);
  }

  public @NotNull String getText() {
    Object item = getEditor().getItem();
    return item == null ? "" : item.toString();
  }

  public void setText(@NotNull String text) {
    getEditor().setItem(text);
  }
}
