// Stand-in for the host: a table that shows a list wrapping table model.
package com.intellij.codeInspection.ui;

import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;

public class ListTable extends JTable {
  public ListTable(@NotNull ListWrappingTableModel model) {
    super(model);
  }
}
