/*
 * Stub of a var spec; it passes the right-hand expression texts to GoVarOrConstSpecStub, which
 * copies them and parses them into expressions on first request.
 */
package com.selradex.stubs;

import com.selradex.psi.GoVarSpec;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoVarSpecStub extends GoVarOrConstSpecStub<GoVarSpec> {
  public GoVarSpecStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @NotNull List<String> expressionTexts) {
    super(parent, elementType, expressionTexts);
  }
}
