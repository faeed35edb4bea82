// Stand-in for the host: a usage of an element that a move or rename changes, with the element it refers to.
package com.intellij.refactoring.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MoveRenameUsageInfo extends UsageInfo {
  private final PsiElement myReferencedElement;

  public MoveRenameUsageInfo(@NotNull PsiReference reference, @Nullable PsiElement referencedElement) {
    super(reference);
    myReferencedElement = referencedElement;
  }

  public @Nullable PsiElement getReferencedElement() {
    return myReferencedElement;
  }
}
