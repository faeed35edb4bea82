/*
 * Contract for one var or const spec: its names, optional explicit type and assignment token, its
 * expressions, and a right-hand expression list that findExpression indexes by name position, plus
 * deletion of a single name.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoVarOrConstSpec<Definition extends GoVarOrConstDefinition> extends GoCompositeElement, GoOptionalRawTypeOwner {
  @NotNull
  List<GoExpression> getExpressionList();

  @Nullable
  GoType getType();

  @Nullable
  PsiElement getAssign();

  void deleteDefinition(@NotNull GoVarOrConstDefinition spec);
  
  @NotNull
  List<Definition> getDefinitionList();

  @NotNull
  List<GoExpression> getRightExpressionsList();
}
