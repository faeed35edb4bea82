/*
 * Static helpers that render Go PSI as one-line text. Results and parameter lists go through the
 * presentation builder without resolving references, and element lists are joined by their source
 * text.
 */
package com.selradex.psi.presentation;

import com.selradex.psi.GoParameters;
import com.selradex.psi.GoResult;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoPresentationUtil {
  @NotNull
  public static String getResultPresentation(@Nullable GoResult result) {
    return GoPsiPresentationBuilder.create().withoutResolve().oneline().build(result);
  }

  @NotNull
  public static String getParameterPresentation(@NotNull GoParameters p) {
    // The builder's output is wrapped in parentheses here, so callers get a complete parenthesised
    // parameter list.
    return "(" + GoPsiPresentationBuilder.create().withoutResolve().oneline().build(p) + ")";
  }

  @NotNull
  public static String joinPsiElementText(List<? extends PsiElement> items) {
    // Each element contributes its raw getText(), separated by ", "; an empty list gives an empty
    // string.
    return StringUtil.join(items, PsiElement::getText, ", ");
  }
}
