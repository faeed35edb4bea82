// Stand-in for the host: BreadcrumbsProvider, tells which PSI elements are shown in the editor breadcrumbs and how.
package com.intellij.ui.breadcrumbs;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BreadcrumbsProvider {
  Language[] getLanguages();

  boolean acceptElement(@NotNull PsiElement element);

  @NotNull String getElementInfo(@NotNull PsiElement element);

  default @Nullable String getElementTooltip(@NotNull PsiElement element) {
    return null;
  }
}
