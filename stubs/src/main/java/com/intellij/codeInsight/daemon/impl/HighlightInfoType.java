// Stand-in for the host: the kind of a highlight, its severity and its colours.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HighlightInfoType {
  /** The severity of symbol colouring, below every problem. */
  HighlightSeverity SYMBOL_TYPE_SEVERITY = new HighlightSeverity("SYMBOL_TYPE_SEVERITY", 5);
  /** The severity of colouring inside injected fragments. */
  HighlightSeverity INJECTED_FRAGMENT_SEVERITY = new HighlightSeverity("INJECTED_FRAGMENT_SYNTAX_SEVERITY", 7);

  /**
   * These types carry no colour key, whereas the host's ERROR and WARNING types carry its error
   * and warning attribute keys.
   */
  HighlightInfoType ERROR = new HighlightInfoTypeImpl(HighlightSeverity.ERROR, null);
  HighlightInfoType WARNING = new HighlightInfoTypeImpl(HighlightSeverity.WARNING, null);

  @NotNull HighlightSeverity getSeverity(@Nullable PsiElement psiElement);

  class HighlightInfoTypeImpl implements HighlightInfoType {
    private final HighlightSeverity mySeverity;
    private final TextAttributesKey myAttributesKey;

    public HighlightInfoTypeImpl(@NotNull HighlightSeverity severity, @Nullable TextAttributesKey attributesKey) {
      mySeverity = severity;
      myAttributesKey = attributesKey;
    }

    @Override
    public @NotNull HighlightSeverity getSeverity(@Nullable PsiElement psiElement) {
      return mySeverity;
    }

    @Override
    public String toString() {
      return "HighlightInfoTypeImpl[severity=" + mySeverity + ", key=" + myAttributesKey + "]";
    }
  }
}
