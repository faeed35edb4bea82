package com.selradex.stubs;

import com.selradex.psi.GoAnonymousFieldDefinition;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

/**
 * Stub of an embedded field; its name is the name of the embedded type.
 */
public class GoAnonymousFieldDefinitionStub extends GoNamedStub<GoAnonymousFieldDefinition> {
  public GoAnonymousFieldDefinitionStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @Nullable String name) {
    super(parent, elementType, name);
  }
}
