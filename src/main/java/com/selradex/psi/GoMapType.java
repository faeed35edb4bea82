/*
 * Map type PSI backed by a GoTypeStub: getTypeList holds the raw type children, and getKeyType and
 * getValueType name them by role, each of which may be null. The map keyword and left bracket are
 * non-null.
 */
package com.selradex.psi;

import com.selradex.stubs.GoTypeStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "map[K]V".
 */
public interface GoMapType extends GoType, GoRawKeyValueTypesOwner, GoCompositeType, StubBasedPsiElement<GoTypeStub> {
  @NotNull
  List<GoType> getTypeList();

  @NotNull
  PsiElement getLbrack();

  @Nullable
  PsiElement getRbrack();

  @NotNull
  PsiElement getMap();

  @Nullable
  GoType getKeyType();

  @Nullable
  GoType getValueType();
}
