// Stand-in for the host: TableView, a table over a ListTableModel.
package com.intellij.ui.table;

import com.intellij.util.ui.ListTableModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TableView<Item> extends JBTable {
  public TableView(@NotNull ListTableModel<Item> model) {
    super(model);
  }

  @SuppressWarnings("unchecked")
  public @NotNull ListTableModel<Item> getListTableModel() {
    return (ListTableModel<Item>)getModel();
  }

  public @NotNull List<Item> getItems() {
    return getListTableModel().getItems();
  }
}
