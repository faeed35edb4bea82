// Stand-in for the host: checks a new name typed for elements that match its pattern.
package com.intellij.refactoring.rename;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public interface RenameInputValidator {
  @NotNull ElementPattern<? extends PsiElement> getPattern();

  boolean isInputValid(@NotNull String newName, @NotNull PsiElement element, @NotNull ProcessingContext context);
}
