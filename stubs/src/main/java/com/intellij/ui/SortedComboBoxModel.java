// Stand-in for the host: SortedComboBoxModel, a combo box model that keeps its items sorted.
package com.intellij.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SortedComboBoxModel<T> extends AbstractListModel<T> implements ComboBoxModel<T> {
  private final Comparator<? super T> myComparator;
  private final List<T> myItems = new ArrayList<>();
  private @Nullable T mySelection;

  public SortedComboBoxModel(@NotNull Comparator<? super T> comparator) {
    myComparator = comparator;
  }

  public void add(T item) {
    int index = 0;
    while (index < myItems.size() && myComparator.compare(myItems.get(index), item) <= 0) index++;
    myItems.add(index, item);
    fireIntervalAdded(this, index, index);
  }

  public void addAll(@NotNull Collection<? extends T> items) {
    for (T item : items) add(item);
  }

  @Override
  public int getSize() {
    return myItems.size();
  }

  @Override
  public T getElementAt(int index) {
    return myItems.get(index);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void setSelectedItem(@Nullable Object item) {
    mySelection = (T)item;
    fireContentsChanged(this, -1, -1);
  }

  @Override
  public @Nullable T getSelectedItem() {
    return mySelection;
  }
}
