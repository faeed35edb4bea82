package com.selradex.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Type parameter names with their constraint, "K comparable".
 */
public interface GoTypeParameterDeclaration extends GoCompositeElement {
  @NotNull
  List<GoTypeParamDefinition> getTypeParamDefinitionList();

  @Nullable
  GoType getType();
}
