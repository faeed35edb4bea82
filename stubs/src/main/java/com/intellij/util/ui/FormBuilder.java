// Stand-in for the host: FormBuilder, lays out labelled components in rows of a GridBagLayout panel.
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FormBuilder {
  private final JPanel myPanel = new JPanel(new GridBagLayout());
  private int myRow;
  private int myFormLeftIndent;
  private int myVerticalGap = 5;
  private boolean myVertical;

  public static @NotNull FormBuilder createFormBuilder() {
    return new FormBuilder();
  }

  /** The left indent of the rows added after this call. */
  public @NotNull FormBuilder setFormLeftIndent(int indent) {
    myFormLeftIndent = indent;
    return this;
  }

  /** Puts the labels of the rows added after this call above their components. */
  public @NotNull FormBuilder setVertical(boolean vertical) {
    myVertical = vertical;
    return this;
  }

  public @NotNull FormBuilder setVerticalGap(int gap) {
    myVerticalGap = gap;
    return this;
  }

  public @NotNull FormBuilder addComponent(@NotNull JComponent component) {
    return addComponent(component, myRow == 0 ? 0 : myVerticalGap);
  }

  public @NotNull FormBuilder addComponent(@NotNull JComponent component, int topInset) {
    return addRow(null, component, topInset, false);
  }

  public @NotNull FormBuilder addComponentFillVertically(@NotNull JComponent component, int topInset) {
    return addRow(null, component, topInset, true);
  }

  public @NotNull FormBuilder addLabeledComponent(@Nullable String labelText, @NotNull JComponent component) {
    return addLabeledComponent(labelText, component, myRow == 0 ? 0 : myVerticalGap);
  }

  public @NotNull FormBuilder addLabeledComponent(@Nullable String labelText, @NotNull JComponent component, int topInset) {
    // The text goes into the label as given, where the host's FormBuilder strips a mnemonic marker
    // from it and sets that letter as the label's displayed mnemonic.
    return addLabeledComponent(labelText == null ? null : new JLabel(labelText), component, topInset);
  }

  public @NotNull FormBuilder addLabeledComponent(@Nullable JComponent label, @NotNull JComponent component, int topInset) {
    if (label instanceof JLabel && ((JLabel)label).getLabelFor() == null) ((JLabel)label).setLabelFor(component);
    return addRow(label, component, topInset, false);
  }

  private @NotNull FormBuilder addRow(@Nullable JComponent label, @NotNull JComponent component, int topInset, boolean fillVertically) {
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = myRow++;
    c.anchor = GridBagConstraints.WEST;
    if (label != null && myVertical) {
      c.gridx = 0;
      c.gridwidth = 2;
      c.insets = new Insets(topInset, myFormLeftIndent, 0, 0);
      myPanel.add(label, c);
      c = (GridBagConstraints)c.clone();
      c.gridy = myRow++;
      c.insets = new Insets(0, myFormLeftIndent, 0, 0);
    }
    else if (label != null) {
      c.gridx = 0;
      c.insets = new Insets(topInset, myFormLeftIndent, 0, 5);
      myPanel.add(label, c);
      c = (GridBagConstraints)c.clone();
      c.gridx = 1;
      c.gridwidth = 1;
      c.insets = new Insets(topInset, 0, 0, 0);
    }
    else {
      c.gridx = 0;
      c.gridwidth = 2;
      c.insets = new Insets(topInset, myFormLeftIndent, 0, 0);
    }
    c.weightx = 1;
    c.fill = fillVertically ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
    c.weighty = fillVertically ? 1 : 0;
    myPanel.add(component, c);
    return this;
  }

  public @NotNull JPanel getPanel() {
    return myPanel;
  }
}
