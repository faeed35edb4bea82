/*
 * Describes a string literal that other languages can be injected into; updateText and
 * createLiteralTextEscaper are narrowed to return the Go literal and the Go escaper type.
 */
package com.selradex.psi;

import com.selradex.util.GoStringLiteralEscaper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An interpreted ("...") or raw (`...`) string literal; other languages may be injected into it.
 */
public interface GoStringLiteral extends GoExpression, PsiLanguageInjectionHost {
  @Nullable
  PsiElement getRawString();

  @Nullable
  PsiElement getString();

  @Override
  boolean isValidHost();

  /**
   * Returns a GoStringLiteral instead of a plain injection host, so callers keep the Go element
   * after its text is replaced.
   */
  @Override
  @NotNull
  GoStringLiteral updateText(@NotNull String text);

  @Override
  @NotNull
  GoStringLiteralEscaper createLiteralTextEscaper();

  @NotNull
  String getDecodedText();
}
