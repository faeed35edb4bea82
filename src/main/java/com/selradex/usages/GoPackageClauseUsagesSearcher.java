/*
 * Reference searcher for a package clause. It maps the clause to a package target built from the
 * file's directory and the clause name, asks the search optimizer for word hits of the name tied
 * to that target, and then adds the package's import usages in the same scope.
 */
package com.selradex.usages;

import com.selradex.psi.GoPackageClause;
import com.selradex.psi.impl.GoPackage;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.pom.PomTargetPsiElement;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;

public class GoPackageClauseUsagesSearcher extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {
  protected GoPackageClauseUsagesSearcher() {
    // Passing true makes the base class run processQuery inside a read action.
    super(true);
  }

  @Override
  public void processQuery(@NotNull ReferencesSearch.SearchParameters queryParameters, @NotNull Processor<? super PsiReference> consumer) {
    GoPackageClause packageClause = ObjectUtils.tryCast(queryParameters.getElementToSearch(), GoPackageClause.class);
    if (packageClause == null) return;
    PsiDirectory directory = packageClause.getContainingFile().getContainingDirectory();
    String packageName = packageClause.getName();
    // A file with no directory, or a clause with no name, gives no results.
    if (directory == null || packageName == null) return;

    GoPackage aPackage = GoPackage.in(directory, packageName);
    PomTargetPsiElement searchTarget = aPackage.toPsi(directory.getProject());
    SearchScope scope = queryParameters.getScopeDeterminedByUser();
    // A local scope the user chose is kept, and so is any scope when access scope is ignored.
    // Otherwise the user scope is replaced by the package target's use scope rather than
    // intersected with it.
    scope = scope instanceof LocalSearchScope || queryParameters.isIgnoreAccessScope() ? scope : searchTarget.getUseScope();
    queryParameters.getOptimizer().searchWord(packageName, scope, true, searchTarget);
    new GoImportPackageUsagesSearcher().processImportPackageUsages(aPackage, queryParameters.getOptimizer(), scope);
  }
}
