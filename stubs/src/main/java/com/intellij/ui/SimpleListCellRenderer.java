// Stand-in for the host: SimpleListCellRenderer, a label-based list cell renderer set up by a customizer.
package com.intellij.ui;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;

public abstract class SimpleListCellRenderer<T> extends JLabel implements ListCellRenderer<T> {
  @FunctionalInterface
  public interface Customizer<T> {
    void customize(@NotNull JLabel label, T value, int index);
  }

  public static <T> @NotNull SimpleListCellRenderer<T> create(@NotNull Customizer<? super T> customizer) {
    return new SimpleListCellRenderer<T>() {
      @Override
      public void customize(@NotNull JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
        customizer.customize(this, value, index);
      }
    };
  }

  /** Shows {@code getText(value)}, or {@code nullValue} for null. */
  public static <T> @NotNull SimpleListCellRenderer<T> create(@NotNull String nullValue, @NotNull Function<? super T, String> getText) {
    return new SimpleListCellRenderer<T>() {
      @Override
      public void customize(@NotNull JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
        setText(value == null ? nullValue : getText.apply(value));
      }
    };
  }

  @Override
  public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
    setIcon(null);
    setText(null);
    setOpaque(true);
    setFont(list.getFont());
    setBackground(selected ? list.getSelectionBackground() : list.getBackground());
    setForeground(selected ? list.getSelectionForeground() : list.getForeground());
    customize(list, value, index, selected, hasFocus);
    return this;
  }

  public abstract void customize(@NotNull JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus);
}
