// Stand-in for the host: JBTableRow, the values of a table row being edited.
package com.intellij.util.ui.table;

@FunctionalInterface
public interface JBTableRow {
  Object getValueAt(int column);
}
