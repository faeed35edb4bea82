/*
 * Hides usages whose PSI element is a Go import spec when the import filter is on, so import lines
 * drop out of the results. Usages that are not backed by a PSI element always stay visible.
 */
package com.selradex.usages;

import com.selradex.psi.GoImportSpec;
import com.intellij.psi.PsiElement;
import com.intellij.usages.Usage;
import com.intellij.usages.UsageTarget;
import com.intellij.usages.rules.ImportFilteringRule;
import com.intellij.usages.rules.PsiElementUsage;

import org.jetbrains.annotations.NotNull;

public class GoImportFilteringRule extends ImportFilteringRule {
  @Override
  public boolean isVisible(@NotNull Usage usage, @NotNull UsageTarget @NotNull [] targets) {
    if (!(usage instanceof PsiElementUsage)) return true;
    PsiElement element = ((PsiElementUsage) usage).getElement();
    return !(element instanceof GoImportSpec);
  }
}
