// Stand-in for the host: AddEditDeleteListPanel, a titled list with Add, Edit and Remove buttons.
package com.intellij.ui;

import com.intellij.util.ui.StatusText;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AddEditDeleteListPanel<T> extends JPanel {
  protected final DefaultListModel<T> myListModel = new DefaultListModel<>();
  protected final JList<T> myList = new JList<>(myListModel);
  private final StatusText myEmptyText = new StatusText();
  private final JButton[] myButtons;

  protected AddEditDeleteListPanel(@Nullable String title, @NotNull List<? extends T> initialList) {
    super(new BorderLayout());
    for (T item : initialList) myListModel.addElement(item);
    if (title != null) setBorder(BorderFactory.createTitledBorder(title));
    add(new JScrollPane(myList), BorderLayout.CENTER);

    JButton add = new JButton("Add");
    add.addActionListener(e -> {
      T item = findItemToAdd();
      if (item != null) myListModel.addElement(item);
    });
    JButton edit = new JButton("Edit");
    edit.addActionListener(e -> {
      int index = myList.getSelectedIndex();
      if (index < 0) return;
      T item = editSelectedItem(myListModel.get(index));
      if (item != null) myListModel.set(index, item);
    });
    JButton remove = new JButton("Remove");
    remove.addActionListener(e -> {
      int[] indices = myList.getSelectedIndices();
      for (int i = indices.length - 1; i >= 0; i--) myListModel.remove(indices[i]);
    });
    myButtons = new JButton[]{add, edit, remove};
    Box buttons = new Box(BoxLayout.Y_AXIS);
    for (JButton button : createButtons()) buttons.add(button);
    add(buttons, BorderLayout.EAST);
  }

  /** The Add, Edit and Remove buttons. */
  protected JButton @NotNull [] createButtons() {
    return myButtons;
  }

  protected abstract @Nullable T findItemToAdd();

  protected abstract @Nullable T editSelectedItem(T item);

  public @NotNull List<T> getListItems() {
    List<T> items = new ArrayList<>();
    for (int i = 0; i < myListModel.size(); i++) items.add(myListModel.get(i));
    return items;
  }

  /**
   * Gives a status text that nothing here draws, so a text set on it never appears; the platform
   * panel gives the list's own empty text.
   */
  public @NotNull StatusText getEmptyText() {
    return myEmptyText;
  }
}
