// Stand-in for the host: JBList, a list (a plain Swing JList).
package com.intellij.ui.components;

import java.util.Collection;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

import org.jetbrains.annotations.NotNull;

public class JBList<E> extends JList<E> {
  public JBList() {
  }

  public JBList(@NotNull ListModel<E> model) {
    super(model);
  }

  public JBList(@NotNull Collection<? extends E> items) {
    super(new Vector<>(items));
  }
}
