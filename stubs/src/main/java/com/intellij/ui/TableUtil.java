// Stand-in for the host: TableUtil, table helpers.
package com.intellij.ui;

import com.intellij.util.ui.ItemRemovable;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.NotNull;

public final class TableUtil {
  private TableUtil() {
  }

  /** Commits the cell being edited, or cancels the edit when the value cannot be committed. */
  public static void stopEditing(@NotNull JTable table) {
    if (!table.isEditing()) return;
    TableCellEditor editor = table.getCellEditor();
    if (editor != null && !editor.stopCellEditing()) editor.cancelCellEditing();
  }

  /** Removes the selected rows and selects the row after them. */
  public static void removeSelectedItems(@NotNull JTable table) {
    stopEditing(table);
    TableModel model = table.getModel();
    int[] rows = table.getSelectedRows();
    if (rows.length == 0) return;
    for (int i = rows.length - 1; i >= 0; i--) {
      int index = table.convertRowIndexToModel(rows[i]);
      if (model instanceof ItemRemovable) ((ItemRemovable)model).removeRow(index);
      else if (model instanceof DefaultTableModel) ((DefaultTableModel)model).removeRow(index);
    }
    int next = Math.min(rows[0], table.getRowCount() - 1);
    if (next >= 0) table.setRowSelectionInterval(next, next);
  }
}
