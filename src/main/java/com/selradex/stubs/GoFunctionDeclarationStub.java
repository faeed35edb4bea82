package com.selradex.stubs;

import com.selradex.psi.GoFunctionDeclaration;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

/**
 * Function declaration stub; the name is what the function index keys on.
 */
public class GoFunctionDeclarationStub extends GoNamedStub<GoFunctionDeclaration> {
  public GoFunctionDeclarationStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @Nullable String name) {
    super(parent, elementType, name);
  }
}
