/*
 * Declares a named, stub-backed parameter definition that exposes its identifier token, whether it
 * is variadic, and an optional type computed under an optional resolve context.
 */
package com.selradex.psi;

import com.selradex.stubs.GoParamDefinitionStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoParamDefinition extends GoNamedElement, StubBasedPsiElement<GoParamDefinitionStub> {
  @NotNull
  PsiElement getIdentifier();
  
  boolean isVariadic();

  @Nullable
  GoType getGoTypeInner(@Nullable ResolveState context);
}
