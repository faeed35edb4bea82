/*
 * Adds package results to reference searches. When the searched element unwraps to a Go package,
 * it queues a string-only word search for each of the package's directory names. It then reports
 * the matching import path references. The work is registered on the search optimizer instead of
 * running here, so results reach the consumer later through the processor callback.
 */
package com.selradex.usages;

import com.selradex.psi.GoImportSpec;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.imports.GoImportPathReference;
import com.selradex.sdk.GoPackageUtil;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;
import com.intellij.psi.search.RequestResultProcessor;
import com.intellij.psi.search.SearchRequestCollector;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;

public class GoImportPackageUsagesSearcher extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {

  protected GoImportPackageUsagesSearcher() {
    // Passing true asks QueryExecutorBase to run processQuery inside a read action.
    super(true);
  }

  @Override
  public void processQuery(@NotNull ReferencesSearch.SearchParameters queryParameters, @NotNull Processor<? super PsiReference> consumer) {
    PsiElement elementToSearch = queryParameters.getElementToSearch();
    GoPackage aPackage = GoPackageUtil.unwrapGoPackage(elementToSearch);
    // Elements that do not unwrap to a package are left to other searchers.
    if (aPackage != null) {
      processImportPackageUsages(aPackage, queryParameters.getOptimizer(), queryParameters.getEffectiveSearchScope());
    }
  }

  public void processImportPackageUsages(@NotNull final GoPackage aPackage,
                                         @NotNull SearchRequestCollector searchRequestCollector,
                                         @NotNull SearchScope scope) {
    // The PSI form of the package is given as the search target for every word request.
    PsiElement element = aPackage.toPsi(aPackage.getProject());
    for (VirtualFile directory : aPackage.getDirectories()) {
      // A package may span several directories, so each directory name is queued as a
      // case-sensitive word restricted to string literals. For example, a directory named "http"
      // matches the text inside the import path "net/http".
      searchRequestCollector.searchWord(directory.getName(), scope, (short)UsageSearchContext.IN_STRINGS, true, element,
                                        new RequestResultProcessor() {
                                          @Override
                                          public boolean processTextOccurrence(@NotNull PsiElement element,
                                                                               int offsetInElement,
                                                                               @NotNull Processor<? super PsiReference> consumer) {
                                            // A hit counts only when it lies in an import spec
                                            // that resolves to this very package. Any other string
                                            // occurrence falls through to return true, and the
                                            // search continues.
                                            if (element instanceof GoImportSpec &&
                                                ((GoImportSpec)element).resolve(ResolveState.initial()).contains(aPackage)) {
                                              for (PsiReference ref : element.getReferences()) {
                                                // Only the reference for the last path segment is
                                                // reported. The import "a/b/c" therefore yields one
                                                // usage at "c" rather than one per segment. The
                                                // consumer's return value is passed back, so it can
                                                // stop the search.
                                                if (ref instanceof GoImportPathReference && ((GoImportPathReference)ref).isLast()) {
                                                  return consumer.process(ref);
                                                }
                                              }
                                            }
                                            return true;
                                          }
                                        });
    }
  }
}
