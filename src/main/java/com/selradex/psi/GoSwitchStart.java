package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * The "switch" keyword that starts a switch statement.
 */
public interface GoSwitchStart extends GoCompositeElement {
  @NotNull
  PsiElement getSwitch();
}
