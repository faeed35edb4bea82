// Stand-in for the host: TextFieldWithBrowseButton, a text field with a "..." button that chooses a file.
package com.intellij.openapi.ui;

import java.awt.event.ActionListener;

import javax.swing.JTextField;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextFieldWithBrowseButton extends ComponentWithBrowseButton<JTextField> {
  public TextFieldWithBrowseButton(@NotNull JTextField field) {
    this(field, null);
  }

  public TextFieldWithBrowseButton(@NotNull JTextField field, @Nullable ActionListener browseActionListener) {
    super(field, browseActionListener);
  }

  public TextFieldWithBrowseButton(@Nullable ActionListener browseActionListener, @Nullable Disposable parent) {
    this(new JTextField(), browseActionListener);
  }

  public @NotNull JTextField getTextField() {
    return getChildComponent();
  }

  public @NotNull String getText() {
    return getTextField().getText();
  }

  public void setText(@Nullable String text) {
    getTextField().setText(text);
  }

  /** The listener's chooser runs when the button is pressed. */
  public void addBrowseFolderListener(@NotNull TextBrowseFolderListener listener) {
    listener.setOwnerComponent(this);
    addActionListener(listener);
  }
}
