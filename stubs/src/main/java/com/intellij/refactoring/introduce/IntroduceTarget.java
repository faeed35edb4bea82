// Stand-in for the host: one of the places a refactoring may introduce something into (offered for choice).
package com.intellij.refactoring.introduce;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IntroduceTarget {
  @NotNull TextRange getTextRange();

  @Nullable PsiElement getPlace();

  /** The text shown for the target. */
  @NotNull String render();

  boolean isValid();
}
