/*
 * Send statement PSI: the arrow and the channel expression are non-null, the sent value may be
 * null, and getExpressionList holds the raw operands.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "ch <- v".
 */
public interface GoSendStatement extends GoStatement {
  @NotNull
  List<GoExpression> getExpressionList();

  @NotNull
  PsiElement getArrow();

  @NotNull
  GoExpression getChannelExpression();

  @Nullable
  GoExpression getSendExpression();
}
