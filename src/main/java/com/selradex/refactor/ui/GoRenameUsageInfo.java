/*
 * Pairs a reference usage with the declaration it was recorded for, so later processing can tell
 * which declaration each usage belongs to.
 */
package com.selradex.refactor.ui;

import com.selradex.psi.GoNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;

import org.jetbrains.annotations.NotNull;

public class GoRenameUsageInfo extends UsageInfo {
  private final GoNamedElement myDeclaration;

  GoRenameUsageInfo(@NotNull GoNamedElement declaration, @NotNull PsiReference reference) {
    super(reference);
    myDeclaration = declaration;
  }

  @NotNull
  public GoNamedElement getDeclaration() {
    return myDeclaration;
  }
}
