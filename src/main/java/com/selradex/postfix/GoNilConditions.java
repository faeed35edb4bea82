package com.selradex.postfix;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.impl.GoTypeUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * Which expressions the nil-check and range postfix templates apply to.
 */
final class GoNilConditions {
  private GoNilConditions() {
  }

  /** An expression of a type that can be nil: pointer, slice, map, channel, function, interface. */
  static boolean isNilable(@Nullable PsiElement element) {
    return element instanceof GoExpression
           && GoTypeUtil.isAllowedComparingToNil(((GoExpression)element).getGoType(null), element);
  }

  /** A nilable expression that is the whole condition of an if. */
  static boolean isNilableIfCondition(@Nullable PsiElement element) {
    return isNilable(element) && element.getParent() instanceof GoIfStatement
           && ((GoIfStatement)element.getParent()).getCondition() == element;
  }

  /** An expression that range can go over. */
  static boolean isIterable(@Nullable PsiElement element) {
    return element instanceof GoExpression && GoTypeUtil.isIterable(((GoExpression)element).getGoType(null), element);
  }
}
