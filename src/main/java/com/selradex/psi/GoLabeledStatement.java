/*
 * Labeled statement PSI: the label definition and the colon are non-null, while the labeled
 * statement itself may be absent.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "label: statement".
 */
public interface GoLabeledStatement extends GoStatement {
  @NotNull
  GoLabelDefinition getLabelDefinition();

  @Nullable
  GoStatement getStatement();

  @NotNull
  PsiElement getColon();
}
