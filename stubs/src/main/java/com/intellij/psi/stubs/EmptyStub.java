// Stand-in for the host: a stub that holds nothing but its place in the stub tree.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public class EmptyStub<T extends PsiElement> extends StubBase<T> {
  public EmptyStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType) {
    super(parent, elementType);
  }
}
