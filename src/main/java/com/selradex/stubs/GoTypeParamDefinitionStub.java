/*
 * Keeps a type parameter's name through GoNamedStub and adds no data of its own; the name is
 * stored as given, null included.
 */
package com.selradex.stubs;

import com.selradex.psi.GoTypeParamDefinition;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

/**
 * Type parameter name stub.
 */
public class GoTypeParamDefinitionStub extends GoNamedStub<GoTypeParamDefinition> {
  public GoTypeParamDefinitionStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @Nullable String name) {
    super(parent, elementType, name);
  }
}
