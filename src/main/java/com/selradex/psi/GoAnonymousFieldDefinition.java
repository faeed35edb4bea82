/*
 * Stub-based named element whose type is always present, while its identifier and type reference
 * expression may be absent. It can also report its raw type through GoRawTypeOwner.
 */
package com.selradex.psi;

import com.selradex.stubs.GoAnonymousFieldDefinitionStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoAnonymousFieldDefinition extends GoNamedElement, GoRawTypeOwner, StubBasedPsiElement<GoAnonymousFieldDefinitionStub> {
  @NotNull
  GoType getType();

  @Override
  @Nullable
  PsiElement getIdentifier();

  @Nullable
  GoTypeReferenceExpression getTypeReferenceExpression();
  
  /**
   * Computes the field's type for an optional resolve context and, unlike getIdentifier, never
   * returns null.
   */
  @NotNull
  GoType getGoTypeInner(@Nullable ResolveState context);
}
