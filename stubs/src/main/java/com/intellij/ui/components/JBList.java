// Stand-in for the host: JBList, a list (a plain Swing JList).
package com.intellij.ui.components;

import java.util.Collection;
import java.util.Vector;

import javax.swing.JList;

import org.jetbrains.annotations.NotNull;

public class JBList<E> extends JList<E> {
  public JBList(@NotNull Collection<? extends E> items) {
    super(new Vector<>(items));
  }
}
