// Stand-in for the host: thrown when an element no longer in a tree is used.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public class PsiInvalidElementAccessException extends RuntimeException {
  public PsiInvalidElementAccessException(@Nullable PsiElement element, @Nullable String message) {
    super(message + (element == null ? "" : ": " + element.getClass().getName()));
  }
}
