// Stand-in for the host: weighs an element by its closeness to a location.
package com.intellij.psi.util.proximity;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.ProximityLocation;

import org.jetbrains.annotations.NotNull;

public abstract class ProximityWeigher {
  public abstract Comparable weigh(@NotNull PsiElement element, @NotNull ProximityLocation location);
}
