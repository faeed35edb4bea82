// Stand-in for the host: turns an occurrence of a searched word into references.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;

public abstract class RequestResultProcessor {
  public abstract boolean processTextOccurrence(@NotNull PsiElement element, int offsetInElement,
                                                @NotNull Processor<? super PsiReference> consumer);
}
