package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Makes an integer converted to a string a rune first, which is what string(i) does (it yields the
 * character with that code, not the digits): {@code i} becomes {@code rune(i)}.
 */
public class GoRuneConversionQuickFix extends GoReplaceExpressionQuickFix {
  public GoRuneConversionQuickFix(@NotNull String argumentText) {
    super("rune(" + argumentText + ")");
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.convert.to.rune.name");
  }
}
