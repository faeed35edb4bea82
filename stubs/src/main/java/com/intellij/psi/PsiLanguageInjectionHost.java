// Stand-in for the host: an element (a string literal, say) whose text may hold code of another language.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiLanguageInjectionHost extends PsiElement {
  boolean isValidHost();

  PsiLanguageInjectionHost updateText(@NotNull String text);

  @NotNull
  LiteralTextEscaper<? extends PsiLanguageInjectionHost> createLiteralTextEscaper();

  /** One piece of an injected fragment: where in which host its text comes from. */
  interface Shred {
    @Nullable
    PsiLanguageInjectionHost getHost();

    /** The range of this piece in the injected file. */
    @NotNull
    TextRange getRange();
  }
}
