// Stand-in for the host: PsiElementListCellRenderer, shows PSI elements in a list: icon, text and container.
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;

import java.awt.Component;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.Nullable;

public abstract class PsiElementListCellRenderer<T extends PsiElement> extends JLabel implements ListCellRenderer<Object> {
  public abstract String getElementText(T element);

  protected abstract @Nullable String getContainerText(T element, String name);

  protected Icon getIcon(PsiElement element) {
    return element.getIcon(0);
  }

  /** Orders by the shown text. */
  public Comparator<T> getComparator() {
    return Comparator.comparing(element -> String.valueOf(getElementText(element)));
  }

  @SuppressWarnings("unchecked")
  @Override
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean hasFocus) {
    setOpaque(true);
    setBackground(selected ? list.getSelectionBackground() : list.getBackground());
    setForeground(selected ? list.getSelectionForeground() : list.getForeground());
    if (value instanceof PsiElement && ((PsiElement)value).isValid()) {
      T element = (T)value;
      String name = getElementText(element);
      String container = getContainerText(element, name);
      // The container text follows the name after a space in one plain label, unlike the IntelliJ
      // renderer, which draws it as separate, greyed text.
      setText(container == null ? name : name + " " + container);
      setIcon(getIcon(element));
    }
    else {
      setText(String.valueOf(value));
      setIcon(null);
    }
    return this;
  }
}
