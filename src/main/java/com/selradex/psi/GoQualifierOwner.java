/*
 * Gives elements an optional qualifier, plus default helpers that return it cast to a requested
 * type. The helpers return null when the qualifier is absent or of another type, and the
 * resolvable and expression helpers are built on getQualifierAs.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoQualifierOwner {
  @Nullable
  GoQualifier getQualifier();

  @Nullable
  GoQualifier getRawQualifier();

  /**
   * Reads getQualifier, not getRawQualifier, so any difference between the two shows up here.
   */
  @Nullable
  default <T extends PsiElement> T getQualifierAs(@NotNull Class<T> clazz) {
    return ObjectUtils.tryCast(getQualifier(), clazz);
  }

  @Nullable
  default GoResolvable getResolvableQualifier() {
    return getQualifierAs(GoResolvable.class);
  }

  @Nullable
  default GoExpression getExpressionQualifier() {
    return getQualifierAs(GoExpression.class);
  }
}
