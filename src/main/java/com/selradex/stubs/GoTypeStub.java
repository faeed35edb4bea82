/*
 * Keeps the source text of a type on a plain StubBase, fixed at construction; getText returns it
 * unchanged, null included, and nothing here parses it.
 */
package com.selradex.stubs;

import com.selradex.psi.GoType;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

/**
 * Stub of a type: its source text.
 */
public class GoTypeStub extends StubBase<GoType> {
  @Nullable private final String myText;

  public GoTypeStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @Nullable String text) {
    super(parent, elementType);
    myText = text;
  }

  @Nullable
  public String getText() {
    return myText;
  }
}
