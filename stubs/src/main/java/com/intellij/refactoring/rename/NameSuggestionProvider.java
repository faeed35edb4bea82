// Stand-in for the host: suggests names for an element being renamed or introduced.
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.SuggestedNameInfo;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NameSuggestionProvider {
  /** Adds names for the element to the result. */
  @Nullable SuggestedNameInfo getSuggestedNames(@Nullable PsiElement element, @Nullable PsiElement nameSuggestionContext,
                                                @NotNull Set<String> result);
}
