// Stand-in for the host: PsiNavigationSupport, opens PSI elements in the IDE (nothing to open without a screen).
package com.intellij.ide.util;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiNavigationSupport {
  private static final PsiNavigationSupport INSTANCE = new PsiNavigationSupport();

  public static @NotNull PsiNavigationSupport getInstance() {
    return INSTANCE;
  }

  /** Would select the directory in the project view. */
  public void navigateToDirectory(@NotNull PsiDirectory directory, boolean requestFocus) {
  }

  /** A valid directory can be shown in the project view. */
  public boolean canNavigate(@Nullable PsiElement element) {
    return element instanceof PsiDirectory && element.isValid();
  }
}
