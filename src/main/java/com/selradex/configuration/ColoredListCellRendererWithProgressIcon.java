/*
 * Renders list cells and, for the selected-value cell, wraps the rendered component in a panel
 * with the supplied progress icon on its right while that icon is running. Each call first
 * restores the padding and border saved at construction, because the wrapping path clears them on
 * this reused renderer.
 */
package com.selradex.configuration;

import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.util.ui.AsyncProcessIcon;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;

public abstract class ColoredListCellRendererWithProgressIcon<T> extends ColoredListCellRenderer<T> {
  private final AsyncProcessIcon myAsyncProcessIcon;
  /**
   * Captured in the constructor, before any render can zero them.
   */
  private final Insets myOriginalIpad;
  private final Border myOriginalBorder;

  public ColoredListCellRendererWithProgressIcon(@NotNull AsyncProcessIcon icon) {
    myAsyncProcessIcon = icon;
    myOriginalIpad = getIpad();
    myOriginalBorder = getBorder();
  }

  /**
   * Empty default, so subclasses override only if they add content.
   */
  protected void customizeCellRenderer(@NotNull JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {}

  @Override
  public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
    // Undo the zeroed padding and border left by an earlier -1 render before drawing this cell.
    setIpad(myOriginalIpad);
    setBorder(myOriginalBorder);
    Component result = super.getListCellRendererComponent(list, value, index, selected, hasFocus);
    return drawProgress(index, result);
  }

  // Index -1 is the combo box's selected-value cell; show the running progress icon next to it.
  protected Component drawProgress(int index, Component result) {
    // A disposed icon is never added, even if it reports running.
    if (index == -1 && !myAsyncProcessIcon.isDisposed() && myAsyncProcessIcon.isRunning()) {
      JPanel panel = new JPanel(new BorderLayout());
      if (result instanceof SimpleColoredComponent) {
        ((SimpleColoredComponent)result).setIpad(JBUI.emptyInsets());
        ((SimpleColoredComponent)result).setBorder(IdeBorderFactory.createEmptyBorder(JBUI.emptyInsets()));
      }
      // A null background makes the component inherit the panel's background.
      result.setBackground(null);
      panel.add(result, BorderLayout.CENTER);
      panel.add(myAsyncProcessIcon, BorderLayout.EAST);
      return panel;
    }
    return result;
  }
}
