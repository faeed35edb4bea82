// Stand-in for the host: gives the inline hints (such as parameter names) shown at an element.
package com.intellij.codeInsight.hints;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface InlayParameterHintsProvider {
  @NotNull List<InlayInfo> getParameterHints(@NotNull PsiElement element);

  @Nullable HintInfo getHintInfo(@NotNull PsiElement element);

  /** Methods whose hints are not shown, unless the user changes it. */
  @NotNull Set<String> getDefaultBlackList();

  default @Nullable Language getBlackListDependencyLanguage() {
    return null;
  }

  default @NotNull List<Option> getSupportedOptions() {
    return List.of();
  }

  default @Nullable String getProperty(String key) {
    return null;
  }
}
