// Stand-in for the host: a stub index whose keys are strings; the descriptor registers it by its key.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public abstract class StringStubIndexExtension<Psi extends PsiElement> {
  @NotNull
  public abstract StubIndexKey<String, Psi> getKey();

  /** Raise it when the keys put into the index change. */
  public int getVersion() {
    return 0;
  }
}
