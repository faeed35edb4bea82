// Stand-in for the host: the base of stubs that keep a name.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.Nullable;

public abstract class NamedStubBase<T extends PsiNamedElement> extends StubBase<T> implements NamedStub<T> {
  @Nullable private final String myName;

  protected NamedStubBase(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @Nullable String name) {
    super(parent, elementType);
    myName = name;
  }

  @Nullable
  @Override
  public String getName() {
    return myName;
  }
}
