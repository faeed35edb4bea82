/*
 * Adds to reference searches so that a module directive's name is also searched for as a plain
 * word inside string literals. Matches found this way are reported as references to the directive.
 */
package com.selradex.vgo.mod.usages;

import com.selradex.vgo.mod.psi.VgoModuleDirective;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;

public class VgoModuleNameUsagesSearcher extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {
  protected VgoModuleNameUsagesSearcher() {
    // Passing true makes the base class run the query inside a read action, which the PSI access
    // below needs.
    super(true);
  }

  @Override
  public void processQuery(@NotNull ReferencesSearch.SearchParameters queryParameters,
                           @NotNull Processor<? super PsiReference> consumer) {
    PsiElement elementToSearch = queryParameters.getElementToSearch();
    if (!(elementToSearch instanceof VgoModuleDirective)) return;

    VgoModuleDirective directive = (VgoModuleDirective)elementToSearch;
    String name = directive.getName();
    // A directive with no name has no word to look for, so the search adds nothing.
    if (name == null) return;

    SearchScope scope = queryParameters.getEffectiveSearchScope();
    // This registers the word search with the optimizer rather than running it here. The true
    // argument makes the match case-sensitive, and the directive is the target the found
    // references must point to.
    queryParameters.getOptimizer().searchWord(name, scope, UsageSearchContext.IN_STRINGS, true, directive);
  }
}
