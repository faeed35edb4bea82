/*
 * Static entry points for reference searches: each overload hands its arguments straight to the
 * matching ReferencesSearch.search overload and returns that Query unchanged.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Query;

import org.jetbrains.annotations.NotNull;

/**
 * References to a Go declaration, found through the registered reference searchers.
 */
public final class GoReferencesSearch {
  /**
   * The private constructor keeps this holder of static methods from being instantiated.
   */
  private GoReferencesSearch() {
  }

  @NotNull
  public static Query<PsiReference> search(@NotNull PsiElement element) {
    return ReferencesSearch.search(element);
  }

  @NotNull
  public static Query<PsiReference> search(@NotNull PsiElement element, @NotNull SearchScope scope) {
    return ReferencesSearch.search(element, scope);
  }

  /**
   * ignoreAccessScope is passed through as is; in the platform API it lets the search run past the
   * element's own access scope.
   */
  @NotNull
  public static Query<PsiReference> search(@NotNull PsiElement element, @NotNull SearchScope scope, boolean ignoreAccessScope) {
    return ReferencesSearch.search(element, scope, ignoreAccessScope);
  }

  @NotNull
  public static Query<PsiReference> search(@NotNull ReferencesSearch.SearchParameters parameters) {
    return ReferencesSearch.search(parameters);
  }
}
