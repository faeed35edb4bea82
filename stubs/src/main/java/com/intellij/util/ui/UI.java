// Stand-in for the host: UI, builders of labelled form panels.
package com.intellij.util.ui;

import com.intellij.openapi.ui.panel.ComponentPanelBuilder;
import com.intellij.openapi.ui.panel.PanelBuilder;
import com.intellij.openapi.ui.panel.PanelGridBuilder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class UI {
  private UI() {
  }

  public static final class PanelFactory {
    private PanelFactory() {
    }

    public static @NotNull ComponentPanelBuilder panel(@NotNull JComponent component) {
      return new ComponentPanelBuilder(component);
    }

    /** Rows laid out one under another. */
    public static @NotNull PanelGridBuilder grid() {
      return new Grid();
    }
  }

  private static final class Grid implements PanelGridBuilder {
    private final List<PanelBuilder> myRows = new ArrayList<>();

    @Override
    public @NotNull PanelGridBuilder add(@NotNull PanelBuilder builder) {
      myRows.add(builder);
      return this;
    }

    /** The rows take the panel's width whether or not it is resized. */
    @Override
    public @NotNull PanelGridBuilder resize() {
      return this;
    }

    @Override
    public @NotNull JPanel createPanel() {
      JPanel panel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1;
      c.insets = new Insets(0, 0, 5, 0);
      for (PanelBuilder row : myRows) {
        // Each row is nested as its own panel here, so labels line up only within their own row.
        // IntelliJ's grid puts every row's cells into one shared GridBag, so labels align across
        // rows.
        panel.add(row.createPanel(), c);
        c.gridy++;
      }
      return panel;
    }
  }
}
