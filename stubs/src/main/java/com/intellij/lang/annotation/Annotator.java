// Stand-in for the host: checks one PSI element at a time and reports annotations for it.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface Annotator {
  void annotate(@NotNull PsiElement element, @NotNull AnnotationHolder holder);
}
