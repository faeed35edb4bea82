// Stand-in for the host: ComboBox, a Swing combo box with a minimum width.
package com.intellij.openapi.ui;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

public class ComboBox<E> extends JComboBox<E> {
  private int myMinimumAndPreferredWidth;

  public ComboBox() {
  }

  public ComboBox(E @NotNull [] items) {
    super(items);
  }

  public ComboBox(@NotNull ComboBoxModel<E> model, int width) {
    super(model);
    myMinimumAndPreferredWidth = width;
  }

  /** The width is at least enough for {@code minLength} characters. */
  public void setMinLength(int minLength) {
    myMinimumAndPreferredWidth = Math.max(myMinimumAndPreferredWidth, getFontMetrics(getFont()).charWidth('m') * minLength);
  }

  /** Makes the combo box editable with a browse button that runs the action; the button needs a screen, so none is shown. */
  public void initBrowsableEditor(@NotNull Runnable browseAction, @NotNull Disposable parentDisposable) {
    setEditable(true);
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    return new Dimension(Math.max(size.width, myMinimumAndPreferredWidth), size.height);
  }
}
