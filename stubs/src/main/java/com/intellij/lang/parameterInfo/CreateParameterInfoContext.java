// Stand-in for the host: the context in which parameter info is first shown.
package com.intellij.lang.parameterInfo;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface CreateParameterInfoContext extends ParameterInfoContext {
  Object[] getItemsToShow();

  void setItemsToShow(Object[] items);

  void showHint(@NotNull PsiElement element, int offset, @NotNull ParameterInfoHandler handler);
}
