/*
 * Orders structure-view nodes so that exported Go declarations come before unexported ones. Each
 * node is mapped to a sort key of 0 or 1, and only those keys are compared.
 */
package com.selradex.tree;

import com.selradex.psi.GoNamedElement;
import com.intellij.ide.util.treeView.smartTree.Sorter;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Puts exported declarations (capitalized names) before unexported ones in the structure view.
 */
public final class GoExportabilitySorter implements Sorter {
  public static final GoExportabilitySorter INSTANCE = new GoExportabilitySorter();

  /**
   * Key 0 means exported and 1 means not. An exported node against an unexported one compares as 0
   * - 1, so the exported node sorts first; two exported nodes compare as equal.
   */
  private static final Comparator<Object> COMPARATOR = Comparator.comparingInt(o -> isExported(o) ? 0 : 1);

  private GoExportabilitySorter() {
  }

  private static boolean isExported(@NotNull Object o) {
    // Outline nodes are unwrapped to their PSI element, and other objects are checked as they are.
    // Anything that is not a GoNamedElement counts as unexported.
    Object value = o instanceof GoStructureViewFactory.Element ? ((GoStructureViewFactory.Element)o).getValue() : o;
    return value instanceof GoNamedElement && ((GoNamedElement)value).isPublic();
  }

  @NotNull
  @Override
  public String getName() {
    return "GO_EXPORTABILITY_SORTER";
  }

  @NotNull
  @Override
  public Comparator<?> getComparator() {
    return COMPARATOR;
  }

  @Override
  public boolean isVisible() {
    return true;
  }
}
