/*
 * Stub-based const spec holding its definitions, an optional type, an optional assign token and a
 * list of value expressions. It also reports a raw type when one is present.
 */
package com.selradex.psi;

import com.selradex.stubs.GoConstSpecStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoConstSpec 
  extends GoVarOrConstSpec<GoConstDefinition>, GoOptionalRawTypeOwner, StubBasedPsiElement<GoConstSpecStub> {
  @NotNull
  List<GoConstDefinition> getConstDefinitionList();

  @Override
  @NotNull
  List<GoExpression> getExpressionList();

  @Override
  @Nullable
  GoType getType();

  @Override
  @Nullable
  PsiElement getAssign();

  /**
   * Satisfies the parent spec's generic definition list, typed here as GoConstDefinition through
   * the type parameter.
   */
  @Override
  @NotNull
  List<GoConstDefinition> getDefinitionList();
}
