// Stand-in for the host: EditableModel, a table model that adds a new row and removes rows.
package com.intellij.util.ui;

public interface EditableModel extends ItemRemovable {
  void addRow();
}
