package com.selradex.psi.impl;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReferenceBase;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the Go references, with the keys shared by resolve: the substitution context of
 * synthetic files and the users recorded on dot imports.
 */
public abstract class GoReferenceBase<T extends PsiElement> extends PsiPolyVariantReferenceBase<T> {
  /**
   * On a synthetic file (or in a resolve state): the real element the text stands in for, whose
   * file, package and scopes resolution uses.
   */
  public static final Key<PsiElement> SUBSTITUTION_CONTEXT = Key.create("GoReferenceBase.SUBSTITUTION_CONTEXT");
  /**
   * On a dot import: the elements that were resolved through it.
   */
  public static final Key<Set<PsiElement>> IMPORT_USERS = Key.create("GoReferenceBase.IMPORT_USERS");

  protected GoReferenceBase(@NotNull T element, @NotNull TextRange range) {
    super(element, range);
  }

  @Nullable
  public static PsiElement getSubstitutionContext(@Nullable PsiElement element) {
    PsiFile file = element != null ? element.getContainingFile() : null;
    return file != null ? file.getUserData(SUBSTITUTION_CONTEXT) : null;
  }

  @NotNull
  public static PsiElement getSubstitutionContextOrSelf(@NotNull PsiElement element) {
    PsiElement context = getSubstitutionContext(element);
    return context != null ? context : element;
  }
}
