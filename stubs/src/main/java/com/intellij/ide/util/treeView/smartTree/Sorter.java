// Stand-in for the host: an order that the structure view can sort its items by.
package com.intellij.ide.util.treeView.smartTree;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public interface Sorter {
  /** Identifies the sorter; its on/off state is stored under this name. */
  @NotNull String getName();

  @NotNull Comparator<?> getComparator();

  boolean isVisible();
}
