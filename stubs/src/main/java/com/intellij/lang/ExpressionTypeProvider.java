// Stand-in for the host: shows the type of the expression at the caret.
package com.intellij.lang;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ExpressionTypeProvider<T extends PsiElement> {
  @NotNull
  public abstract String getInformationHint(@NotNull T element);

  @NotNull
  public abstract String getErrorHint();

  @NotNull
  public abstract List<T> getExpressionsAt(@NotNull PsiElement elementAt);
}
