// Stand-in for the host: a refactoring handler that says whether it applies to given elements.
package com.intellij.refactoring.lang;

import com.intellij.psi.PsiElement;

public interface ElementsHandler {
  boolean isEnabledOnElements(PsiElement[] elements);
}
