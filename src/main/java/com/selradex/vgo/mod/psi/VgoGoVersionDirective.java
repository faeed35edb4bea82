/*
 * PSI view of the go directive: the keyword, a nullable version token and a version string. The
 * stub-based form lets VgoFile read the version from stubs.
 */
package com.selradex.vgo.mod.psi;

import com.selradex.vgo.mod.psi.stub.VgoGoVersionDirectiveStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VgoGoVersionDirective extends PsiElement, StubBasedPsiElement<VgoGoVersionDirectiveStub> {

  @Nullable
  PsiElement getGoVersion();

  @NotNull
  PsiElement getGo();

  @Nullable
  String getVersion();
}
