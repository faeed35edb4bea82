/*
 * Literal expression PSI with one nullable token getter per literal kind, from getChar through
 * getBin and including getDecimali and getFloati; the one that is non-null tells the kind.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * A number, rune or imaginary literal.
 */
public interface GoLiteral extends GoExpression {
  @Nullable
  PsiElement getChar();

  @Nullable
  PsiElement getDecimali();

  @Nullable
  PsiElement getFloat();

  @Nullable
  PsiElement getFloati();

  @Nullable
  PsiElement getHex();

  @Nullable
  PsiElement getInt();

  @Nullable
  PsiElement getOct();

  @Nullable
  PsiElement getBin();
}
