package com.selradex.stubs;

import com.selradex.psi.GoNamedElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.NamedStubBase;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

/**
 * Stub of a named Go element: keeps the name, from which the Go export rule (an upper-case first
 * letter) is read.
 */
public abstract class GoNamedStub<T extends GoNamedElement> extends NamedStubBase<T> {
  protected GoNamedStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @Nullable String name) {
    super(parent, elementType, name);
  }

  public boolean isPublic() {
    return StringUtil.isCapitalized(getName());
  }
}
