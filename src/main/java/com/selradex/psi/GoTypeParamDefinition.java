package com.selradex.psi;

import com.selradex.psi.impl.generics.GoInstantiatedType;
import com.selradex.stubs.GoTypeParamDefinitionStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type parameter name of a generic declaration.
 */
public interface GoTypeParamDefinition extends GoNamedElement, StubBasedPsiElement<GoTypeParamDefinitionStub> {
  @NotNull
  GoType getTypeParameter();

  @Override
  @NotNull
  PsiElement getIdentifier();

  @Override
  @Nullable
  GoType getGoTypeInner(@Nullable ResolveState context);

  /**
   * The type parameter itself, seen as a type; never null.
   */
  @NotNull
  @Override
  GoType getGoType(@Nullable ResolveState context);

  @NotNull
  GoType getUnderlyingType();

  @NotNull
  GoInstantiatedType toInstantiated();
}
