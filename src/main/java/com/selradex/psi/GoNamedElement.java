package com.selradex.psi;

import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declaration with a name: function, method, type, variable, constant, field, parameter, label,
 * import alias. The name is read from the stub when there is one.
 */
public interface GoNamedElement extends GoCompositeElement, GoTypeOwner, PsiNameIdentifierOwner, NavigatablePsiElement {
  GoNamedElement[] EMPTY_ARRAY = new GoNamedElement[0];

  @Nullable
  PsiElement getIdentifier();

  @Override
  @Nullable
  String getName();

  @Nullable
  String getQualifiedName();

  boolean isPublic();

  boolean isBlank();

  @Override
  @NotNull
  GoFile getContainingFile();

  @Nullable
  GoType findSiblingType();

  @Nullable
  GoType getGoTypeInner(@Nullable ResolveState context);
}
