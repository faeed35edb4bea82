package com.selradex.inspections.core;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoExpression;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Helpers for building problem messages: bundle messages and quoted code fragments.
 */
public final class GoInspectionProblemUtil {
  /**
   * The highlighted text of the problem, quoted; "#ref" is replaced when the problem is registered.
   */
  @NonNls public static final String REF = code("#ref");

  private GoInspectionProblemUtil() {
  }

  @NotNull
  @Contract(pure = true)
  public static GoInspectionMessage message(@NotNull @PropertyKey(resourceBundle = GoBundle.BUNDLE) String key,
                                            Object @NotNull ... params) {
    return GoInspectionMessageWithI18n.message(key, params);
  }

  /**
   * Quotes a code fragment for a message, e.g. "x" becomes "'x'".
   */
  @NotNull
  @Contract(pure = true)
  public static String code(@NotNull String code) {
    return "'" + code + "'";
  }

  /**
   * Quotes the element's text; expressions are shortened as GoInspectionUtil presents them
   * (function literal bodies and composite literal values are elided).
   */
  @NotNull
  public static String code(@NotNull PsiElement element) {
    return code(element instanceof GoExpression ? GoInspectionUtil.getPresentableText((GoExpression)element) : element.getText());
  }
}
