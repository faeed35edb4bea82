/*
 * PSI view of one module reference: a required identifier token, an optional version token, and
 * the array of file references it exposes.
 */
package com.selradex.vgo.mod.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VgoModuleSpec extends PsiElement {

  @NotNull
  PsiElement getIdentifier();

  @Nullable
  PsiElement getModuleVersion();

  FileReference @NotNull [] getReferences();
}
