package com.selradex.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import org.jetbrains.annotations.NotNull;

/**
 * Walks the local (block) scopes from a place outwards. File and package scopes are handled by the
 * reference itself, so the walk stops below the file.
 */
public final class ResolveUtil {
  private ResolveUtil() {
  }

  public static boolean treeWalkUp(@NotNull PsiElement place, @NotNull PsiScopeProcessor processor) {
    PsiElement lastParent = null;
    PsiElement run = place;
    while (run != null && !(run instanceof PsiFile)) {
      if (!run.processDeclarations(processor, ResolveState.initial(), lastParent, place)) return false;
      lastParent = run;
      run = run.getContext();
    }
    return true;
  }
}
