// Stand-in for the host: a PSI element that can be built from a stub as well as from a syntax node.
package com.intellij.psi;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

public interface StubBasedPsiElement<Stub extends StubElement> extends PsiElement {
  IElementType getElementType();

  @Nullable
  Stub getStub();
}
