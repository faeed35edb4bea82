/*
 * Method receiver PSI backed by a GoReceiverStub: the left paren is non-null, while the name
 * identifier, type, comma and right paren may be absent. getGoTypeInner takes an optional
 * ResolveState and may return null.
 */
package com.selradex.psi;

import com.selradex.stubs.GoReceiverStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The receiver of a method, "(r *T)"; the name may be omitted.
 */
public interface GoReceiver extends GoNamedElement, StubBasedPsiElement<GoReceiverStub> {
  @Nullable
  GoType getType();

  @Nullable
  PsiElement getComma();

  @NotNull
  PsiElement getLparen();

  @Nullable
  PsiElement getRparen();

  @Override
  @Nullable
  PsiElement getIdentifier();

  @Override
  @Nullable
  GoType getGoTypeInner(@Nullable ResolveState context);
}
