// Stand-in for the host: a named function that template expressions call to compute a value.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupFocusDegree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Macro {
  public abstract @NotNull String getName();

  public abstract @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context);

  public LookupElement @Nullable [] calculateLookupItems(Expression @NotNull [] params, ExpressionContext context) {
    return null;
  }

  /** How strongly the list of the macro's choices takes the keyboard. */
  public @NotNull LookupFocusDegree getLookupFocusDegree() {
    return LookupFocusDegree.FOCUSED;
  }

  /** Whether the macro may be used in templates of this context. */
  public boolean isAcceptableInContext(TemplateContextType context) {
    return true;
  }
}
