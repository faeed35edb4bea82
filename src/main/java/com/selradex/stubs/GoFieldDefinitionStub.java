/*
 * Keeps a struct field's name through GoNamedStub, whose isPublic reads the export rule from it;
 * the name may be null and adds no other data.
 */
package com.selradex.stubs;

import com.selradex.psi.GoFieldDefinition;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

/**
 * Struct field name stub.
 */
public class GoFieldDefinitionStub extends GoNamedStub<GoFieldDefinition> {
  public GoFieldDefinitionStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @Nullable String name) {
    super(parent, elementType, name);
  }
}
