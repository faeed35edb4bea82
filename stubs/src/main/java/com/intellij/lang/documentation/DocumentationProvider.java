// Stand-in for the host: gives the documentation shown for an element of a language.
package com.intellij.lang.documentation;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface DocumentationProvider {
  /** A one-line description shown when hovering a reference. */
  default @Nullable String getQuickNavigateInfo(PsiElement element, PsiElement originalElement) {
    return null;
  }

  /** The addresses of the element's documentation outside the IDE (ExternalJavaDoc opens them), or null. */
  default @Nullable List<String> getUrlFor(PsiElement element, PsiElement originalElement) {
    return null;
  }

  /** The full documentation of the element, as HTML. */
  default @Nullable String generateDoc(PsiElement element, @Nullable PsiElement originalElement) {
    return null;
  }
}
