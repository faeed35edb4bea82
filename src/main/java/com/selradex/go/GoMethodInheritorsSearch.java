/*
 * Finds the implementations of an interface method. Given a method spec inside an interface type
 * spec, it walks the related types through GoInheritorsSearch.processTypeSpec and reports each
 * type's method with the same name. Only deep searches produce results.
 */
package com.selradex.go;

import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoTypeSpec;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoMethodInheritorsSearch extends QueryExecutorBase<GoNamedSignatureOwner, DefinitionsScopedSearch.SearchParameters> {
  public GoMethodInheritorsSearch() {
    super(true);
  }

  @Override
  public void processQuery(@NotNull DefinitionsScopedSearch.SearchParameters parameter,
                           @NotNull Processor<? super GoNamedSignatureOwner> processor) {
    // A shallow search never reports inheritors.
    if (!parameter.isCheckDeep()) return;
    PsiElement o = parameter.getElement();
    // Only method specs qualify; any other element yields a null type spec and ends the search.
    GoTypeSpec typeSpec = o instanceof GoMethodSpec ? PsiTreeUtil.getStubOrPsiParentOfType(o, GoTypeSpec.class) : null;
    if (typeSpec == null || !typeSpec.isValid()) return;
    GoInterfaceType interfaceType = GoInheritorsSearch.getInterfaceType(typeSpec);
    if (interfaceType == null) return;
    // The original method is passed as a single-element list, together with whether it is public.
    GoInheritorsSearch.processTypeSpec(parameter, 
                                       spec -> {
                                         GoNamedSignatureOwner method = GoGotoUtil.getSameNamedMethodOfTypeSpec((GoNamedSignatureOwner)o, spec);
                                         // Returns true to keep searching when the type has no
                                         // same-named method or when the match is the original
                                         // method itself; otherwise the caller's processor decides
                                         // whether to continue.
                                         return method == null || o == method || processor.process(method);
                                       }, 
                                       typeSpec, 
                                       interfaceType, 
                                       List.of((GoMethodSpec)o), 
                                       ((GoMethodSpec)o).isPublic());
  }
}
