// Stand-in for the host: CheckBoxList, a list of items each shown with a check box.
package com.intellij.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.Nullable;

public class CheckBoxList<T> extends JList<JCheckBox> {
  private final DefaultListModel<JCheckBox> myModel = new DefaultListModel<>();
  private final List<T> myItems = new ArrayList<>();

  public CheckBoxList() {
    setModel(myModel);
    setCellRenderer(new ListCellRenderer<JCheckBox>() {
      @Override
      public Component getListCellRendererComponent(JList<? extends JCheckBox> list, JCheckBox checkBox, int index,
                                                    boolean selected, boolean hasFocus) {
        checkBox.setBackground(selected ? list.getSelectionBackground() : list.getBackground());
        checkBox.setForeground(selected ? list.getSelectionForeground() : list.getForeground());
        checkBox.setEnabled(list.isEnabled());
        return adjustRendering(checkBox, checkBox, index, selected, hasFocus);
      }
    });
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Any click in a row toggles its box, and no key is bound; the platform list also toggles
        // with the space key.
        int index = locationToIndex(e.getPoint());
        if (index >= 0 && isEnabled()) {
          JCheckBox checkBox = myModel.get(index);
          checkBox.setSelected(!checkBox.isSelected());
          repaint();
        }
      }
    });
  }

  /** Lets a subclass change or wrap the rendered check box. */
  protected JComponent adjustRendering(JComponent rootComponent, JCheckBox checkBox, int index, boolean selected, boolean hasFocus) {
    return rootComponent;
  }

  public void addItem(T item, String text, boolean selected) {
    myItems.add(item);
    myModel.addElement(new JCheckBox(text, selected));
  }

  public void clear() {
    myItems.clear();
    myModel.clear();
  }

  public int getItemsCount() {
    return myItems.size();
  }

  public @Nullable T getItemAt(int index) {
    return index >= 0 && index < myItems.size() ? myItems.get(index) : null;
  }

  public boolean isItemSelected(int index) {
    return myModel.get(index).isSelected();
  }

  public boolean isItemSelected(T item) {
    int index = myItems.indexOf(item);
    return index >= 0 && isItemSelected(index);
  }
}
