/*
 * Stub-backed PSI contract for a reference expression that names a type and can itself qualify
 * another name. The identifier and reference are declared non-null, both qualifiers may be null,
 * and resolveType looks up the named type under an optional resolve state.
 */
package com.selradex.psi;

import com.selradex.stubs.GoTypeReferenceExpressionStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoTypeReferenceExpression extends GoReferenceExpressionBase, GoQualifier, StubBasedPsiElement<GoTypeReferenceExpressionStub> {

  @Override
  @NotNull
  PsiElement getIdentifier();

  @NotNull
  @Override
  PsiReference getReference();

  @Nullable
  @Override
  GoQualifier getQualifier();

  @Nullable
  @Override
  GoQualifier getRawQualifier();

  @Nullable
  GoType resolveType(@Nullable ResolveState context);
}
