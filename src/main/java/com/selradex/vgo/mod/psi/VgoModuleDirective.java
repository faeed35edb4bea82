/*
 * PSI view of the module directive as a named, stub-based element. The identifier token may be
 * absent, so getName, getNameIdentifier and getIdentifier can return null. VgoFile reads the name
 * through this directive's stub, and setName may also return null.
 */
package com.selradex.vgo.mod.psi;

import com.selradex.vgo.mod.psi.stub.VgoModuleDirectiveStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VgoModuleDirective extends PsiNameIdentifierOwner, StubBasedPsiElement<VgoModuleDirectiveStub> {

  @Nullable
  PsiElement getIdentifier();

  @NotNull
  PsiElement getModule();

  @Nullable
  String getName();

  @Nullable
  PsiNamedElement setName(@NotNull String newName);

  @Nullable
  PsiElement getNameIdentifier();

  int getTextOffset();
}
