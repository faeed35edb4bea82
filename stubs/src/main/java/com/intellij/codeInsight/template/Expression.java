// Stand-in for the host: computes the value (and the choices) of a template variable.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupFocusDegree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Expression {
  public abstract @Nullable Result calculateResult(ExpressionContext context);

  public LookupElement @Nullable [] calculateLookupItems(ExpressionContext context) {
    return LookupElement.EMPTY_ARRAY;
  }

  /** Whether the PSI has to be up to date with the document before the value is computed. */
  public boolean requiresCommittedPSI() {
    return true;
  }

  public @NotNull LookupFocusDegree getLookupFocusDegree() {
    return LookupFocusDegree.FOCUSED;
  }
}
