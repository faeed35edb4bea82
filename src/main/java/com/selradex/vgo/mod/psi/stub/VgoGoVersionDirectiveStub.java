/*
 * Stub that keeps the version text of a go version directive, so the version can be read from
 * stored stubs without reparsing the file. VgoGoVersionDirectiveStubElementType creates it from
 * the PSI, and writes and reads its single string.
 */
package com.selradex.vgo.mod.psi.stub;

import com.selradex.vgo.mod.psi.VgoGoVersionDirective;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.Nullable;

public class VgoGoVersionDirectiveStub extends StubBase<VgoGoVersionDirective> {
  @Nullable private final StringRef myGoVersion;

  public VgoGoVersionDirectiveStub(@Nullable StubElement parent, final IStubElementType elementType, @Nullable String goVersion) {
    super(parent, elementType);
    myGoVersion = StringRef.fromString(goVersion);
  }

  @Nullable
  public String getGoVersion() {
    return myGoVersion != null ? myGoVersion.getString() : null;
  }
}
