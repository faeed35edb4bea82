// Stand-in for the host: CollectionComboBoxModel, a combo box model over a list.
package com.intellij.ui;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CollectionComboBoxModel<T> extends AbstractListModel<T> implements ComboBoxModel<T> {
  protected final List<T> myItems;
  protected @Nullable Object mySelection;

  /** The model works on the given list itself. */
  public CollectionComboBoxModel(@NotNull List<T> items) {
    myItems = items;
    mySelection = items.isEmpty() ? null : items.get(0);
  }

  @Override
  public int getSize() {
    return myItems.size();
  }

  @Override
  public T getElementAt(int index) {
    return myItems.get(index);
  }

  @Override
  public void setSelectedItem(@Nullable Object item) {
    mySelection = item;
    fireContentsChanged(this, -1, -1);
  }

  @Override
  public @Nullable Object getSelectedItem() {
    return mySelection;
  }

  @SuppressWarnings("unchecked")
  public @Nullable T getSelected() {
    return (T)mySelection;
  }

  /** Tells the views that the items changed. */
  public void update() {
    fireContentsChanged(this, -1, -1);
  }
}
