// Stand-in for the host: ComboboxSpeedSearch, typing in a combo box selects the first item whose text starts with what was typed.
package com.intellij.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;

import org.jetbrains.annotations.NotNull;

public class ComboboxSpeedSearch {
  private final StringBuilder myPrefix = new StringBuilder();

  public ComboboxSpeedSearch(@NotNull JComboBox<?> comboBox) {
    comboBox.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (c == KeyEvent.VK_ESCAPE) {
          myPrefix.setLength(0);
          return;
        }
        if (Character.isISOControl(c)) return;
        myPrefix.append(c);
        String prefix = myPrefix.toString().toLowerCase();
        for (int i = 0; i < comboBox.getItemCount(); i++) {
          Object item = comboBox.getItemAt(i);
          if (item != null && item.toString().toLowerCase().startsWith(prefix)) {
            comboBox.setSelectedIndex(i);
            return;
          }
        }
      }
    });
  }
}
