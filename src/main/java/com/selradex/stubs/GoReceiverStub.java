package com.selradex.stubs;

import com.selradex.psi.GoReceiver;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

/**
 * Method receiver stub; the name is null for an unnamed receiver.
 */
public class GoReceiverStub extends GoNamedStub<GoReceiver> {
  public GoReceiverStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @Nullable String name) {
    super(parent, elementType, name);
  }
}
