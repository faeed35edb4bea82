// Stand-in for the host: ListSpeedSearch, typing in a list selects the first item whose text starts with what was typed.
package com.intellij.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.Function;

import javax.swing.JList;

import org.jetbrains.annotations.NotNull;

public class ListSpeedSearch<T> {
  private final StringBuilder myPrefix = new StringBuilder();

  public ListSpeedSearch(@NotNull JList<T> list, @NotNull Function<? super T, String> toString) {
    list.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (c == KeyEvent.VK_ESCAPE) {
          myPrefix.setLength(0);
          return;
        }
        if (Character.isISOControl(c)) return;
        // The typed text only grows until Escape, with no popup, and it matches only a
        // case-insensitive prefix, unlike the platform's speed search.
        myPrefix.append(c);
        String prefix = myPrefix.toString().toLowerCase();
        for (int i = 0; i < list.getModel().getSize(); i++) {
          String text = toString.apply(list.getModel().getElementAt(i));
          if (text != null && text.toLowerCase().startsWith(prefix)) {
            list.setSelectedIndex(i);
            list.ensureIndexIsVisible(i);
            return;
          }
        }
      }
    });
  }
}
