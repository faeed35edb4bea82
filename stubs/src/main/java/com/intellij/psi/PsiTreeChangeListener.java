// Stand-in for the host: told about changes of PSI trees.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public interface PsiTreeChangeListener {
  void childAdded(@NotNull PsiTreeChangeEvent event);

  void childRemoved(@NotNull PsiTreeChangeEvent event);

  void childReplaced(@NotNull PsiTreeChangeEvent event);

  void childrenChanged(@NotNull PsiTreeChangeEvent event);

  default void childMoved(@NotNull PsiTreeChangeEvent event) {
  }
}
