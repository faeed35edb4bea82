// Stand-in for the host: JBListTable, shows each row of a table as one rendered component and edits it with a row editor.
package com.intellij.util.ui.table;

import com.intellij.openapi.Disposable;
import com.intellij.ui.table.JBTable;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;

public abstract class JBListTable extends JPanel {
  protected final JTable myInternalTable;
  private final JBTable myMainTable;

  public JBListTable(@NotNull JTable table, @NotNull Disposable parentDisposable) {
    super(new BorderLayout());
    myInternalTable = table;
    myMainTable = new JBTable(table.getModel());
    add(new JScrollPane(myMainTable), BorderLayout.CENTER);
  }

  public final @NotNull JBTable getTable() {
    return myMainTable;
  }

  protected abstract JBTableRowRenderer getRowRenderer(int row);

  protected abstract JBTableRowEditor getRowEditor(int row);

  protected boolean isRowEmpty(int row) {
    return false;
  }
}
