// Stand-in for the host: ItemRemovable, a table model whose rows can be removed.
package com.intellij.util.ui;

public interface ItemRemovable {
  void removeRow(int index);
}
