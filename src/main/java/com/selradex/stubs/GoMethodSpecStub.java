package com.selradex.stubs;

import com.selradex.psi.GoMethodSpec;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

/**
 * Stub of an interface method or embedded interface; the arity is the number of parameters, -1
 * for an embedded type.
 */
public class GoMethodSpecStub extends GoNamedStub<GoMethodSpec> {
  private final int myArity;

  public GoMethodSpecStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @Nullable String name, int arity) {
    super(parent, elementType, name);
    myArity = arity;
  }

  public int getArity() {
    return myArity;
  }
}
