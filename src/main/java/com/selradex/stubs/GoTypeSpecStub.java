package com.selradex.stubs;

import com.selradex.psi.GoTypeSpec;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

/**
 * Type spec stub; an alias is a spec written with "=", as in "type A = B".
 */
public class GoTypeSpecStub extends GoNamedStub<GoTypeSpec> {
  private final boolean myIsAlias;

  public GoTypeSpecStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @Nullable String name, boolean isAlias) {
    super(parent, elementType, name);
    myIsAlias = isAlias;
  }

  public boolean isAlias() {
    return myIsAlias;
  }
}
