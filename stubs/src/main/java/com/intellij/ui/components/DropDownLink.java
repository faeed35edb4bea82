// Stand-in for the host: DropDownLink, a link that offers a list of choices and reports the chosen one.
package com.intellij.ui.components;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NotNull;

public class DropDownLink<T> extends JLabel {
  private T mySelected;

  public DropDownLink(@NotNull T initial, @NotNull List<? extends T> items, @NotNull Consumer<? super T> onChoose, boolean updateText) {
    super(initial.toString());
    mySelected = initial;
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    // Only a mouse click opens the list here; the host's link can also be focused and opened from
    // the keyboard.
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        JPopupMenu menu = new JPopupMenu();
        for (T item : items) {
          JMenuItem menuItem = new JMenuItem(item.toString());
          menuItem.addActionListener(a -> {
            mySelected = item;
            if (updateText) setText(item.toString());
            onChoose.accept(item);
          });
          menu.add(menuItem);
        }
        menu.show(DropDownLink.this, 0, getHeight());
      }
    });
  }
}
