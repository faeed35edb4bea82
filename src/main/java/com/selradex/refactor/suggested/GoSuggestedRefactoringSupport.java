/*
 * Connects Go declarations to the platform's suggested-refactoring feature in rename-only form.
 * Any GoNamedElement counts as a declaration, and both its signature range and its name range are
 * the text range of its name identifier. The state-change, availability, UI and execution parts
 * are the platform's RenameOnly implementations built around this object. The identifier character
 * rules let the platform decide whether a typed edit still forms a name.
 */
package com.selradex.refactor.suggested;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportList;
import com.selradex.psi.GoNamedElement;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.refactoring.suggested.SuggestedRefactoringAvailability;
import com.intellij.refactoring.suggested.SuggestedRefactoringExecution;
import com.intellij.refactoring.suggested.SuggestedRefactoringStateChanges;
import com.intellij.refactoring.suggested.SuggestedRefactoringSupport;
import com.intellij.refactoring.suggested.SuggestedRefactoringUI;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSuggestedRefactoringSupport implements SuggestedRefactoringSupport {
  @Override
  public boolean isDeclaration(@NotNull PsiElement element) {
    return element instanceof GoNamedElement;
  }

  @Nullable
  @Override
  public TextRange signatureRange(@NotNull PsiElement declaration) {
    // Because the signature is just the name, only renames can be detected and no signature-change
    // suggestions arise.
    return nameRange(declaration);
  }

  @Nullable
  @Override
  public TextRange importsRange(@NotNull PsiFile file) {
    // Returns null for files that are not GoFile, and also when a Go file has no import list.
    GoImportList importList = ObjectUtils.doIfCast(file, GoFile.class, GoFile::getImportList);
    return ObjectUtils.doIfNotNull(importList, PsiElement::getTextRange);
  }

  @Nullable
  @Override
  public TextRange nameRange(@NotNull PsiElement declaration) {
    // Returns null when the declaration is not a GoNamedElement or when it has no name identifier.
    PsiElement identifier = ObjectUtils.doIfCast(declaration, GoNamedElement.class, PsiNameIdentifierOwner::getNameIdentifier);
    return ObjectUtils.doIfNotNull(identifier, PsiElement::getTextRange);
  }

  @Override
  public boolean isIdentifierStart(char c) {
    // Character.isLetter also accepts Unicode letters such as 'é', while digits are excluded, so
    // "1x" is not a valid identifier start.
    return c == '_' || Character.isLetter(c);
  }

  @Override
  public boolean isIdentifierPart(char c) {
    // For example, "_a1" is accepted: '_' passes as a start character, and both 'a' and '1' pass
    // as part characters.
    return isIdentifierStart(c) || Character.isDigit(c);
  }

  @NotNull
  @Override
  public SuggestedRefactoringStateChanges getStateChanges() {
    return new SuggestedRefactoringStateChanges.RenameOnly(this);
  }

  @NotNull
  @Override
  public SuggestedRefactoringAvailability getAvailability() {
    return new SuggestedRefactoringAvailability.RenameOnly(this);
  }

  @NotNull
  @Override
  public SuggestedRefactoringUI getUi() {
    return SuggestedRefactoringUI.RenameOnly.INSTANCE;
  }

  @NotNull
  @Override
  public SuggestedRefactoringExecution getExecution() {
    return new SuggestedRefactoringExecution.RenameOnly(this);
  }
}
