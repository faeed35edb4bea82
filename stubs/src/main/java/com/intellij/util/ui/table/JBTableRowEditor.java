// Stand-in for the host: JBTableRowEditor, the panel that edits a whole table row.
package com.intellij.util.ui.table;

import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JBTableRowEditor extends JPanel {
  /** Told when a column's document changes. */
  @FunctionalInterface
  public interface RowDocumentListener {
    void documentChanged(@NotNull DocumentEvent e, int column);
  }

  /** Passes the changes of one column's document to the row listeners. */
  public class RowEditorChangeListener implements DocumentListener {
    private final int myColumn;

    public RowEditorChangeListener(int column) {
      myColumn = column;
    }

    @Override
    public void documentChanged(@NotNull DocumentEvent e) {
      fireDocumentChanged(e, myColumn);
    }
  }

  private final List<RowDocumentListener> myListeners = new ArrayList<>();
  private @Nullable MouseEvent myMouseEvent;

  public abstract void prepareEditor(JTable table, int row);

  public abstract JBTableRow getValue();

  public abstract JComponent getPreferredFocusedComponent();

  public abstract JComponent[] getFocusableComponents();

  public final void addDocumentListener(@NotNull RowDocumentListener listener) {
    myListeners.add(listener);
  }

  /** Passes a document change of a column to the listeners. */
  protected final void fireDocumentChanged(@NotNull DocumentEvent e, int column) {
    for (RowDocumentListener listener : myListeners) listener.documentChanged(e, column);
  }

  public final @Nullable MouseEvent getMouseEvent() {
    return myMouseEvent;
  }

  /** The component with a label above it. */
  public static @NotNull JPanel createLabeledPanel(@NotNull String labelText, @NotNull JComponent component) {
    JPanel panel = new JPanel(new BorderLayout());
    JLabel label = new JLabel(labelText);
    label.setLabelFor(component);
    panel.add(label, BorderLayout.NORTH);
    panel.add(component, BorderLayout.CENTER);
    return panel;
  }
}
