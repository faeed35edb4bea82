/*
 * Keeps a parameter's name through GoNamedStub and adds no data of its own; the name is stored as
 * given and may be null.
 */
package com.selradex.stubs;

import com.selradex.psi.GoParamDefinition;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

/**
 * Parameter name stub.
 */
public class GoParamDefinitionStub extends GoNamedStub<GoParamDefinition> {
  public GoParamDefinitionStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @Nullable String name) {
    super(parent, elementType, name);
  }
}
