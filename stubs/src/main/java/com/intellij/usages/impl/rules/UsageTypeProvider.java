// Stand-in for the host: says what kind of usage an element is.
package com.intellij.usages.impl.rules;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UsageTypeProvider {
  @Nullable UsageType getUsageType(@NotNull PsiElement element);
}
