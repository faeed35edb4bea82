// Stand-in for the host: the starting points of PSI element patterns.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class PlatformPatterns extends StandardPatterns {
  /** Any PSI element. */
  public static @NotNull PsiElementPattern.Capture<PsiElement> psiElement() {
    return new PsiElementPattern.Capture<>(PsiElement.class);
  }

  public static @NotNull PsiElementPattern.Capture<PsiElement> psiElement(@NotNull IElementType type) {
    return psiElement().withElementType(type);
  }

  public static <T extends PsiElement> @NotNull PsiElementPattern.Capture<T> psiElement(@NotNull Class<T> aClass) {
    return new PsiElementPattern.Capture<>(aClass);
  }
}
