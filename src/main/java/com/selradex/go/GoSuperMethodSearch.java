/*
 * Finds the methods that a method declaration corresponds to in the types above its receiver type.
 * GoSuperSearch.processMethodOwners visits those owner types, and each one's same-named method is
 * reported to the consumer. Only deep searches run.
 */
package com.selradex.go;

import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoTypeSpec;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public final class GoSuperMethodSearch extends QueryExecutorBase<GoNamedSignatureOwner, DefinitionsScopedSearch.SearchParameters> {
  public static final GoSuperMethodSearch GO_SUPER_METHOD_SEARCH = new GoSuperMethodSearch();

  private GoSuperMethodSearch() {
    super(true);
  }

  @Override
  public void processQuery(@NotNull DefinitionsScopedSearch.SearchParameters parameters,
                           @NotNull Processor<? super GoNamedSignatureOwner> consumer) {
    // A shallow search never reports super methods.
    if (!parameters.isCheckDeep()) return;

    GoMethodDeclaration method = ObjectUtils.tryCast(parameters.getElement(), GoMethodDeclaration.class);
    if (method == null) return;

    GoTypeSpec typeSpec = method.resolveTypeSpec();
    // Without a resolved receiver type there is nothing to search from.
    if (typeSpec == null) return;

    Processor<? super GoTypeSpec> processor = spec -> {
      GoNamedSignatureOwner m = GoGotoUtil.getSameNamedMethodOfTypeSpec(method, spec);
      // Owners with no match, or whose match is the method itself, are skipped, and the search
      // continues with true.
      return m == null || method == m || consumer.process(m);
    };
    // The method is passed as a one-element list of methods to look up.
    GoGotoSuperHandler.GoSuperSearch.processMethodOwners(parameters, processor, typeSpec, Collections.singletonList(method));
  }
}
