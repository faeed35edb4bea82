package com.selradex.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One line of a struct: named fields with a type, or an embedded type; either may have a tag.
 */
public interface GoFieldDeclaration extends GoCompositeElement {
  @Nullable
  GoAnonymousFieldDefinition getAnonymousFieldDefinition();

  @NotNull
  List<GoFieldDefinition> getFieldDefinitionList();

  @Nullable
  GoTag getTag();

  @Nullable
  GoType getType();

  @Nullable
  String getTagText();
}
