/*
 * Stub-backed PSI node for one named struct field. It always has an identifier, while its type,
 * found through getGoTypeInner with an optional resolve context, may be null.
 */
package com.selradex.psi;

import com.selradex.stubs.GoFieldDefinitionStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named struct field.
 */
public interface GoFieldDefinition extends GoNamedElement, StubBasedPsiElement<GoFieldDefinitionStub> {
  @Override
  @NotNull
  PsiElement getIdentifier();

  @Override
  @Nullable
  GoType getGoTypeInner(@Nullable ResolveState context);
}
