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
  @NotNull
  PsiElement getIdentifier();

  @Nullable
  GoType getGoTypeInner(@Nullable ResolveState context);
}
