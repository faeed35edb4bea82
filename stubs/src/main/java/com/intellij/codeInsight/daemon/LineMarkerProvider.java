// Stand-in for the host: makes the gutter icons of elements.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LineMarkerProvider {
  /** The icon of the element (a leaf), found quickly; or null. */
  @Nullable LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement element);

  /** Icons that take long to find, for all the elements at once. */
  default void collectSlowLineMarkers(@NotNull List<? extends PsiElement> elements, @NotNull Collection<? super LineMarkerInfo<?>> result) {
  }
}
