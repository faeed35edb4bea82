// Stand-in for the host: JBListTable, shows each row of a table as one rendered component and edits it with a row editor.
package com.intellij.util.ui.table;

import com.intellij.openapi.Disposable;
import com.intellij.ui.table.JBTable;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.NotNull;

/** The rows of the table's model in one column: each drawn by its row renderer, edited by its row editor, which sets every editable column. */
public abstract class JBListTable extends JPanel {
  protected final JTable myInternalTable;
  private final JBTable myMainTable;

  public JBListTable(@NotNull JTable table, @NotNull Disposable parentDisposable) {
    super(new BorderLayout());
    myInternalTable = table;
    myMainTable = new JBTable(table.getModel()) {
      @Override
      public void setValueAt(Object value, int row, int column) {
        TableModel model = getModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
          if (model.isCellEditable(row, i)) model.setValueAt(((JBTableRow)value).getValueAt(i), row, i);
        }
      }

      @Override
      public void removeEditor() {
        int row = getEditingRow();
        super.removeEditor();
        if (row >= 0 && row < getRowCount()) setRowHeight(row, getRowHeight());
      }
    };
    myMainTable.setAutoCreateColumnsFromModel(false);
    while (myMainTable.getColumnCount() > 1) myMainTable.removeColumn(myMainTable.getColumnModel().getColumn(1));
    myMainTable.setTableHeader(null);
    TableColumn column = myMainTable.getColumnModel().getColumn(0);
    column.setCellRenderer((t, value, selected, focused, row, col) -> getRowRenderer(row).getRowRendererComponent(t, row, selected, focused));
    column.setCellEditor(new RowCellEditor());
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

  /** Edits the whole row in its row editor, the row as tall as the editor. */
  private final class RowCellEditor extends AbstractCellEditor implements TableCellEditor {
    private JBTableRowEditor myEditor;

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
      myEditor = getRowEditor(row);
      myEditor.prepareEditor(myInternalTable, row);
      table.setRowHeight(row, myEditor.getPreferredSize().height);
      return myEditor;
    }

    @Override
    public Object getCellEditorValue() {
      return myEditor.getValue();
    }
  }
}
