package com.selradex.psi.impl;

import com.selradex.psi.GoFieldName;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.generics.GoInstantiatedType;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;

/**
 * The reference of a key in a composite literal: in a struct literal it names a field of the
 * struct (promoted fields do not count); in other literals it is an ordinary name.
 */
public class GoFieldNameReference extends GoTypeParametersAwareReference {
  GoFieldNameReference(@NotNull GoFieldName element, @NotNull TextRange range) {
    super(element, range);
  }

  @Override
  public boolean processResolveVariants(@NotNull GoScopeProcessor processor, @NotNull ResolveState state) {
    GoType type = GoPsiImplUtil.getUnwrappedTypeOfLiteralValue(myElement);
    // A generic literal, as Box[int]{v: 1}, has its struct under the instantiation.
    if (type instanceof GoInstantiatedType) type = ((GoInstantiatedType)type).getType();
    if (type instanceof GoStructType) {
      return GoPsiImplUtil.processNamedElements(processor, state, ((GoStructType)type).getFieldDefinitions());
    }
    return super.processResolveVariants(processor, state);
  }
}
