// Stand-in for the host: what a usage view shows about a refactoring (its target elements and headers).
package com.intellij.usageView;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface UsageViewDescriptor {
  PsiElement @NotNull [] getElements();
}
