/*
 * Builds a built-in postfix template that rewrites an assignable slice expression as an append
 * assignment back to itself, with the caret left at the appended argument.
 */
package com.selradex.postfix;

import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;

/**
 * xs = append(xs, 42)
 */
final class GoAssignAppendPostfixTemplate extends GoEditablePostfixTemplate {
  GoAssignAppendPostfixTemplate(@NotNull GoPostfixTemplateProvider provider, @NotNull String name) {
    super(name, name, "$EXPR$ = append($EXPR$, $END$)", "xs = append(xs, ...)",
          ContainerUtil.set(new GoPostfixTemplateExpressionCondition.GoAssignableSlice()), true, provider, true);
  }
}
