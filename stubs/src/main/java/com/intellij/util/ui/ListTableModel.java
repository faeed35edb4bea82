// Stand-in for the host: ListTableModel, a table model over a list of row items, one ColumnInfo a column.
package com.intellij.util.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;

/**
 * Here the model only implements ItemRemovable and cannot sort. IntelliJ's ListTableModel is an
 * EditableModel and supports sorting.
 */
public class ListTableModel<Item> extends AbstractTableModel implements ItemRemovable {
  private ColumnInfo<Item, ?>[] myColumns;
  private List<Item> myItems;

  @SafeVarargs
  public ListTableModel(ColumnInfo<Item, ?> @NotNull ... columns) {
    this(columns, new ArrayList<>());
  }

  public ListTableModel(ColumnInfo<Item, ?> @NotNull [] columns, @NotNull List<Item> items) {
    myColumns = columns;
    myItems = items;
  }

  public ColumnInfo<Item, ?> @NotNull [] getColumnInfos() {
    return myColumns;
  }

  public @NotNull List<Item> getItems() {
    return myItems;
  }

  public void setItems(@NotNull List<Item> items) {
    myItems = items;
    fireTableDataChanged();
  }

  public Item getRowValue(int row) {
    return myItems.get(row);
  }

  @Override
  public void removeRow(int index) {
    myItems.remove(index);
    fireTableRowsDeleted(index, index);
  }

  @Override
  public int getRowCount() {
    return myItems.size();
  }

  @Override
  public int getColumnCount() {
    return myColumns.length;
  }

  @Override
  public String getColumnName(int column) {
    return myColumns[column].getName();
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return myColumns[column].getColumnClass();
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return myColumns[column].isCellEditable(myItems.get(row));
  }

  @Override
  public Object getValueAt(int row, int column) {
    return myColumns[column].valueOf(myItems.get(row));
  }

  @SuppressWarnings("unchecked")
  @Override
  public void setValueAt(Object value, int row, int column) {
    ((ColumnInfo<Item, Object>)myColumns[column]).setValue(myItems.get(row), value);
    fireTableCellUpdated(row, column);
  }
}
