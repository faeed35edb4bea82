// Stand-in for the host: texts for showing symbols in lists.
package com.intellij.psi.presentation.java;

import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SymbolPresentationUtil {
  private SymbolPresentationUtil() {
  }

  /** Where the symbol lives: its presentation's location, else the name of its file. */
  @Nullable
  public static String getSymbolContainerText(@NotNull PsiElement element) {
    if (element instanceof NavigationItem) {
      ItemPresentation presentation = ((NavigationItem)element).getPresentation();
      if (presentation != null && presentation.getLocationString() != null) return presentation.getLocationString();
    }
    PsiFile file = element.getContainingFile();
    return file == null ? null : file.getName();
  }
}
