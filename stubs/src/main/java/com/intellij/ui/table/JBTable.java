// Stand-in for the host: JBTable, a table (a plain Swing JTable).
package com.intellij.ui.table;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class JBTable extends JTable {
  public JBTable() {
  }

  public JBTable(TableModel model) {
    super(model);
  }
}
