package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A name that refers to a declaration, optionally qualified: "x", "pkg.X", "v.f".
 */
public interface GoReferenceExpressionBase extends GoCompositeElement, GoQualifierOwner, GoResolvable {
  @Override
  @NotNull
  PsiElement getIdentifier();

  @Nullable
  PsiElement resolve(@Nullable ResolveState context);
}
