// Stand-in for the host: the options panel of an inspection, a plain vertical panel.
package com.intellij.codeInspection.ui;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class InspectionOptionsPanel extends JPanel {
  public InspectionOptionsPanel() {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
  }

  /** The smallest size a list in an options panel is given. */
  public static @NotNull Dimension getMinimumListSize() {
    return new Dimension(150, 100);
  }
}
