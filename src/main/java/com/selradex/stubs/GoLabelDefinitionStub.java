/*
 * Keeps a label's name through GoNamedStub and adds no data of its own; the name is stored as
 * given, null included.
 */
package com.selradex.stubs;

import com.selradex.psi.GoLabelDefinition;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

/**
 * Label stub.
 */
public class GoLabelDefinitionStub extends GoNamedStub<GoLabelDefinition> {
  public GoLabelDefinitionStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @Nullable String name) {
    super(parent, elementType, name);
  }
}
