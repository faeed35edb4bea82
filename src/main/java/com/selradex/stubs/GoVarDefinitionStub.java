/*
 * Stub for a var name; it adds nothing to GoVarOrConstDefinitionStub, so the name and the export
 * check come from GoNamedStub.
 */
package com.selradex.stubs;

import com.selradex.psi.GoVarDefinition;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

public class GoVarDefinitionStub extends GoVarOrConstDefinitionStub<GoVarDefinition> {
  public GoVarDefinitionStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @Nullable String name) {
    super(parent, elementType, name);
  }
}
