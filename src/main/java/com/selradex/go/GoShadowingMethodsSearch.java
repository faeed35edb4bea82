/*
 * For a method declaration, finds same-named methods declared on other types whose full method set
 * contains this method. The method's type spec seeds a candidate processor. Candidates are limited
 * to types that pass the method-set condition, and each one reports its own same-named methods to
 * the consumer. The search scope combines the go path resolve scope with the method's own file,
 * narrowed by the query's scope when needed.
 */
package com.selradex.go;

import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.util.GoUtil;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

final class GoShadowingMethodsSearch extends QueryExecutorBase<GoNamedSignatureOwner, DefinitionsScopedSearch.SearchParameters> {
  public static final GoShadowingMethodsSearch SHADOWING_METHODS_SEARCH = new GoShadowingMethodsSearch();

  private GoShadowingMethodsSearch() {
    super(true);
  }

  @Override
  public void processQuery(@NotNull DefinitionsScopedSearch.SearchParameters parameters,
                           @NotNull Processor<? super GoNamedSignatureOwner> consumer) {
    // Shallow searches report nothing.
    if (!parameters.isCheckDeep()) return;

    GoMethodDeclaration method = ObjectUtils.tryCast(parameters.getElement(), GoMethodDeclaration.class);
    if (method == null) return;

    GoTypeSpec typeSpec = method.resolveTypeSpec();
    // Without a resolvable receiver type there are no candidate types to scan.
    if (typeSpec == null) return;

    Project project = method.getProject();
    // The query scope is applied only when GoGotoUtil decides intersection is needed.
    GlobalSearchScope searchScope = GoGotoUtil.intersectIfNeeded(parameters, getSearchScope(method));
    // A type counts as a candidate only if its full method set includes this exact declaration.
    Condition<GoTypeSpec> condition = spec -> spec.getAllMethods().contains(method);
    // The method itself is removed first so it is never reported as shadowing itself. allMatch
    // stops as soon as the consumer returns false.
    Processor<GoTypeSpec> processor = spec -> StreamEx.of(spec.getMethods())
      .without(method)
      .filter(shadowing -> GoPsiUtil.isSameNamedMethod(method, shadowing, true))
      .allMatch(consumer::process);

    // The lambda receives each scope from searchInContentFirst and starts the candidate walk from
    // the receiver's type spec.
    GoGotoUtil.searchInContentFirst(project, searchScope,
                                    scope -> GoGotoUtil.createCandidatesProcessor(project, processor, typeSpec, scope, condition).process(typeSpec));
  }

  private @NotNull static GlobalSearchScope getSearchScope(@NotNull GoMethodDeclaration method) {
    // The file scope is added so the method's own file is covered even when the go path scope
    // leaves it out.
    return GoUtil.goPathResolveScope(method).union(GlobalSearchScope.fileScope(((GoNamedElement)method).getContainingFile()));
  }
}
