// Stand-in for the host: an introduce target that is a PSI element.
package com.intellij.refactoring.introduce;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiIntroduceTarget<T extends PsiElement> implements IntroduceTarget {
  private final T myPsi;

  public PsiIntroduceTarget(@NotNull T psi) {
    myPsi = psi;
  }

  @Override
  public @NotNull TextRange getTextRange() {
    return myPsi.getTextRange();
  }

  /** The element while it is valid, else null. */
  @Override
  public @Nullable T getPlace() {
    return myPsi.isValid() ? myPsi : null;
  }

  @Override
  public @NotNull String render() {
    return myPsi.getText();
  }

  @Override
  public boolean isValid() {
    return myPsi.isValid();
  }
}
