// Stand-in for the host: a reference that keeps what it resolved to until the PSI changes.
package com.intellij.psi.impl.source.resolve.reference.impl;

import com.intellij.psi.ElementManipulator;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiModificationTracker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Caches what resolveInner returns and calls it again only when the global PSI modification count
 * has moved since the last resolve.
 */
public abstract class CachingReference implements PsiReference {
  private PsiElement myResolved;
  private long myStamp = -1;

  @Nullable
  @Override
  public PsiElement resolve() {
    long stamp = PsiModificationTracker.MODIFICATION_COUNT.getModificationCount();
    if (myStamp != stamp) {
      myResolved = resolveInner();
      myStamp = stamp;
    }
    return myResolved;
  }

  @Nullable
  public abstract PsiElement resolveInner();

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    PsiElement resolved = resolve();
    return resolved != null && getElement().getManager().areElementsEquivalent(resolved, element);
  }

  @NotNull
  public static <T extends PsiElement> ElementManipulator<T> getManipulator(@NotNull T currentElement) {
    return ElementManipulators.getNotNullManipulator(currentElement);
  }
}
