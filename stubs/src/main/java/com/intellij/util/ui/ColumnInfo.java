// Stand-in for the host: ColumnInfo, one column of a table model: its name and how a row item gives its value.
package com.intellij.util.ui;

import javax.swing.table.TableCellEditor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ColumnInfo<Item, Aspect> {
  private final String myName;

  public ColumnInfo(@NotNull String name) {
    myName = name;
  }

  public @NotNull String getName() {
    return myName;
  }

  public abstract @Nullable Aspect valueOf(Item item);

  public boolean isCellEditable(Item item) {
    return false;
  }

  public void setValue(Item item, Aspect value) {
  }

  public @NotNull Class<?> getColumnClass() {
    return String.class;
  }

  public @Nullable TableCellEditor getEditor(Item item) {
    return null;
  }

  @Override
  public String toString() {
    return myName;
  }
}
