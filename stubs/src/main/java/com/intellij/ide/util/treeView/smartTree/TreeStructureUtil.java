// Stand-in for the host: TreeStructureUtil, names of stored structure view options.
package com.intellij.ide.util.treeView.smartTree;

import org.jetbrains.annotations.NotNull;

public final class TreeStructureUtil {
  private TreeStructureUtil() {
  }

  /** The name under which a sorter's or filter's on/off state is stored. */
  public static @NotNull String getPropertyName(@NotNull String name) {
    return "TreeStructure." + name;
  }
}
