// Stand-in for the host: sees every PSI tree change before the listeners do.
package com.intellij.psi.impl;

import com.intellij.openapi.extensions.ProjectExtensionPointName;

import org.jetbrains.annotations.NotNull;

public interface PsiTreeChangePreprocessor {
  ProjectExtensionPointName<PsiTreeChangePreprocessor> EP = new ProjectExtensionPointName<>("com.intellij.psi.treeChangePreprocessor");

  void treeChanged(@NotNull PsiTreeChangeEventImpl event);
}
