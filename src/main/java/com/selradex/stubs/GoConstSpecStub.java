/*
 * Stub of a const spec; it passes the right-hand expression texts to GoVarOrConstSpecStub, which
 * copies them and builds expressions from them on first request.
 */
package com.selradex.stubs;

import com.selradex.psi.GoConstSpec;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoConstSpecStub extends GoVarOrConstSpecStub<GoConstSpec> {
  public GoConstSpecStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @NotNull List<String> expressionTexts) {
    super(parent, elementType, expressionTexts);
  }
}
