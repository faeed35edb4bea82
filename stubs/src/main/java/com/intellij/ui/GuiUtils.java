// Stand-in for the host: GuiUtils, Swing helpers.
package com.intellij.ui;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.undo.UndoManager;

import org.jetbrains.annotations.NotNull;

public final class GuiUtils {
  private GuiUtils() {
  }

  /** A text field whose edits can be undone with Ctrl+Z and redone with Ctrl+Shift+Z. */
  public static @NotNull JTextField createUndoableTextField() {
    JTextField field = new JTextField();
    UndoManager undoManager = new UndoManager();
    field.getDocument().addUndoableEditListener(undoManager);
    field.getInputMap().put(javax.swing.KeyStroke.getKeyStroke("control Z"), "undo");
    field.getInputMap().put(javax.swing.KeyStroke.getKeyStroke("control shift Z"), "redo");
    field.getActionMap().put("undo", new javax.swing.AbstractAction() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        if (undoManager.canUndo()) undoManager.undo();
      }
    });
    field.getActionMap().put("redo", new javax.swing.AbstractAction() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        if (undoManager.canRedo()) undoManager.redo();
      }
    });
    return field;
  }

  /** "rrggbb" in lower-case hex. */
  public static @NotNull String colorToHex(@NotNull Color color) {
    return ColorUtil.toHex(color);
  }
}
