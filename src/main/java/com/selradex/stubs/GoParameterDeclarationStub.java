/*
 * Keeps one flag for a parameter declaration on a plain StubBase; the stub holds no name of its
 * own.
 */
package com.selradex.stubs;

import com.selradex.psi.GoParameterDeclaration;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

/**
 * Parameter declaration stub; variadic when its type is written after "...".
 */
public class GoParameterDeclarationStub extends StubBase<GoParameterDeclaration> {
  /**
   * Fixed at construction and returned unchanged by isVariadic; for "args ...string" the caller
   * would pass true.
   */
  private final boolean myVariadic;

  public GoParameterDeclarationStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, boolean variadic) {
    super(parent, elementType);
    myVariadic = variadic;
  }

  public boolean isVariadic() {
    return myVariadic;
  }
}
