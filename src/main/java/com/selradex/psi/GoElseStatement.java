/*
 * Else statement node with a required else keyword and an optional nested if statement for else-if
 * chains.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoElseStatement extends GoStatement {
  @Nullable
  GoIfStatement getIfStatement();

  @NotNull
  PsiElement getElse();
}
