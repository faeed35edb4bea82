// Stand-in for the host: a named element whose name is written by one of its children.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface PsiNameIdentifierOwner extends PsiNamedElement {
  @Nullable
  PsiElement getNameIdentifier();
}
