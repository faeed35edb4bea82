/*
 * Common base for var and const name stubs; it only narrows the element type to
 * GoVarOrConstDefinition and leaves the name to GoNamedStub.
 */
package com.selradex.stubs;

import com.selradex.psi.GoVarOrConstDefinition;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

/**
 * Stub of a var or const name.
 */
public abstract class GoVarOrConstDefinitionStub<T extends GoVarOrConstDefinition> extends GoNamedStub<T> {
  protected GoVarOrConstDefinitionStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @Nullable String name) {
    super(parent, elementType, name);
  }
}
