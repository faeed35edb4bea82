/*
 * Stub for a module directive whose only stored data is the module name, kept by NamedStubBase.
 * VgoModuleDirectiveStubElementType fills it from the parsed directive, and writes and reads that
 * name.
 */
package com.selradex.vgo.mod.psi.stub;

import com.selradex.vgo.mod.psi.VgoModuleDirective;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.NamedStubBase;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoModuleDirectiveStub extends NamedStubBase<VgoModuleDirective> {
  public VgoModuleDirectiveStub(StubElement parent, @NotNull IStubElementType elementType, @Nullable String name) {
    super(parent, elementType, name);
  }
}
