// Stand-in for the host: narrows the scope in which usages of an element are searched.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ScopeOptimizer {
  @Nullable
  SearchScope getRestrictedUseScope(@NotNull PsiElement element);
}
