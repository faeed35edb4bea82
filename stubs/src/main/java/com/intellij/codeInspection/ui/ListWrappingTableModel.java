// Stand-in for the host: a table model over string lists, one list a column, edited in place.
package com.intellij.codeInspection.ui;

import com.intellij.util.ui.ItemRemovable;

import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;

/**
 * Shows each string list as a column edited in place; the row count comes from the first list, so
 * adding or removing a row changes every list to keep their lengths equal.
 */
public class ListWrappingTableModel extends AbstractTableModel implements ItemRemovable {
  private final List<List<String>> myColumns;
  private final String[] myColumnNames;

  /** Each list is one column; all lists have the same length. */
  public ListWrappingTableModel(@NotNull List<List<String>> columns, String @NotNull ... columnNames) {
    myColumns = columns;
    myColumnNames = columnNames;
  }

  public ListWrappingTableModel(@NotNull List<String> list, @NotNull String columnName) {
    this(Collections.singletonList(list), columnName);
  }

  @Override
  public int getRowCount() {
    return myColumns.isEmpty() ? 0 : myColumns.get(0).size();
  }

  @Override
  public int getColumnCount() {
    return myColumns.size();
  }

  @Override
  public String getColumnName(int column) {
    return column < myColumnNames.length ? myColumnNames[column] : super.getColumnName(column);
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    return myColumns.get(columnIndex).get(rowIndex);
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return true;
  }

  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex) {
    myColumns.get(columnIndex).set(rowIndex, String.valueOf(value));
    fireTableCellUpdated(rowIndex, columnIndex);
  }

  /** Adds an empty row at the end. */
  public void addRow() {
    for (List<String> column : myColumns) column.add("");
    int row = getRowCount() - 1;
    fireTableRowsInserted(row, row);
  }

  public void removeRow(int rowIndex) {
    for (List<String> column : myColumns) column.remove(rowIndex);
    fireTableRowsDeleted(rowIndex, rowIndex);
  }
}
