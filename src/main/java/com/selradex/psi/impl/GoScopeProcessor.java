package com.selradex.psi.impl;

import com.intellij.psi.scope.PsiScopeProcessor;

import org.jetbrains.annotations.Nullable;

/**
 * Receives the candidates of a Go lookup. Returning false from execute stops the walk.
 */
public abstract class GoScopeProcessor implements PsiScopeProcessor {
  /**
   * True when every visible name is wanted (completion) rather than the one matching name.
   */
  public boolean isCompletion() {
    return false;
  }

  /**
   * The name being looked up, or null when any name will do.
   */
  @Nullable
  public String getDesiredName() {
    return null;
  }
}
