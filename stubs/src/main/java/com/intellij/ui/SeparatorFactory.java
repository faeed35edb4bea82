// Stand-in for the host: SeparatorFactory, makes a titled separator line.
package com.intellij.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SeparatorFactory {
  private SeparatorFactory() {
  }

  /** A title followed by a line; the title labels {@code labelFor}. */
  public static @NotNull JComponent createSeparator(@NotNull String text, @Nullable JComponent labelFor) {
    JPanel panel = new JPanel(new BorderLayout(5, 0));
    JLabel label = new JLabel(text);
    if (labelFor != null) label.setLabelFor(labelFor);
    panel.add(label, BorderLayout.WEST);
    panel.add(new JSeparator(), BorderLayout.CENTER);
    return panel;
  }
}
