/*
 * Carries the state of one evaluation: the elements it depends on, the iota value in effect, and
 * two flags that can only be switched on, recording that iota was evaluated and that a reference
 * failed to resolve. The shared INITIAL instance is read-only, because its dependency set is an
 * immutable empty set and its flag setters throw. Callers that need to record anything must build
 * a fresh context.
 */
package com.selradex.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.util.containers.SmartHashSet;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class GoEvaluatingContext {
  static final GoEvaluatingContext INITIAL = new Initial();
  
  private final Set<PsiElement> dependencies;
  private final int iota;
  private boolean iotaEvaluated;
  private boolean hasUnresolvedReferences;

  GoEvaluatingContext(int iota) {
    this(new SmartHashSet<PsiElement>(), iota);
  }

  private GoEvaluatingContext(@NotNull Set<PsiElement> dependencies, int iota) {
    this.dependencies = dependencies;
    this.iota = iota;
  }

  Set<PsiElement> getDependencies() {
    return dependencies;
  }

  int getIota() {
    return iota;
  }

  boolean isIotaEvaluated() {
    return iotaEvaluated;
  }

  void setIotaEvaluated() {
    iotaEvaluated = true;
  }

  boolean hasUnresolvedReferences() {
    return hasUnresolvedReferences;
  }

  void setHasUnresolvedReferences() {
    hasUnresolvedReferences = true;
  }

  private static final class Initial extends GoEvaluatingContext {
    private Initial() {
      super(Collections.<PsiElement>emptySet(), 0);
    }

    @Override
    void setIotaEvaluated() {
      throw new UnsupportedOperationException("Initial context");
    }

    @Override
    void setHasUnresolvedReferences() {
      throw new UnsupportedOperationException("Initial context");
    }
  }
}
