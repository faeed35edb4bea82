// Stand-in for the host: what the "suggested refactoring" (offering a rename after an edit of a name) needs to know of a language.
package com.intellij.refactoring.suggested;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SuggestedRefactoringSupport {
  boolean isDeclaration(@NotNull PsiElement element);

  @Nullable TextRange signatureRange(@NotNull PsiElement declaration);

  @Nullable TextRange importsRange(@NotNull PsiFile file);

  @Nullable TextRange nameRange(@NotNull PsiElement declaration);

  boolean isIdentifierStart(char c);

  boolean isIdentifierPart(char c);

  @NotNull SuggestedRefactoringStateChanges getStateChanges();

  @NotNull SuggestedRefactoringAvailability getAvailability();

  @NotNull SuggestedRefactoringUI getUi();

  @NotNull SuggestedRefactoringExecution getExecution();
}
