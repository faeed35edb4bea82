/*
 * Stub-based const definition whose identifier is always present, while its computed type may be
 * null.
 */
package com.selradex.psi;

import com.selradex.stubs.GoConstDefinitionStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoConstDefinition extends GoVarOrConstDefinition, StubBasedPsiElement<GoConstDefinitionStub> {

  @Override
  @NotNull
  PsiElement getIdentifier();

  /**
   * Computes the type for an optional resolve context; unlike the identifier, the result may be
   * null.
   */
  @Override
  @Nullable
  GoType getGoTypeInner(@Nullable ResolveState context);
}
