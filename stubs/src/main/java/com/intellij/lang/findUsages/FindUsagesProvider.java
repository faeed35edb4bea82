// Stand-in for the host: what a language says about finding usages of its elements and how it names them.
package com.intellij.lang.findUsages;

import com.intellij.lang.cacheBuilder.WordsScanner;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FindUsagesProvider {
  /** Splits files into words for the word index; null for the default. */
  default @Nullable WordsScanner getWordsScanner() {
    return null;
  }

  boolean canFindUsagesFor(@NotNull PsiElement psiElement);

  @Nullable String getHelpId(@NotNull PsiElement psiElement);

  /** The kind of the element, such as "function". */
  @NotNull String getType(@NotNull PsiElement element);

  @NotNull String getDescriptiveName(@NotNull PsiElement element);

  @NotNull String getNodeText(@NotNull PsiElement element, boolean useFullName);
}
