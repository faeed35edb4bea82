/*
 * Stub for a const name; it adds nothing to GoVarOrConstDefinitionStub, so the name and the export
 * check come from GoNamedStub.
 */
package com.selradex.stubs;

import com.selradex.psi.GoConstDefinition;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

public class GoConstDefinitionStub extends GoVarOrConstDefinitionStub<GoConstDefinition> {
  public GoConstDefinitionStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @Nullable String name) {
    super(parent, elementType, name);
  }
}
