/*
 * Keeps the name of a referenced type on a plain StubBase, not a named stub, so it has no isPublic
 * check.
 */
package com.selradex.stubs;

import com.selradex.psi.GoTypeReferenceExpression;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

/**
 * Stub of a type reference: the referenced name without its qualifier.
 */
public class GoTypeReferenceExpressionStub extends StubBase<GoTypeReferenceExpression> {
  /**
   * For a reference written as "time.Duration" the stored name is "Duration"; null is allowed and
   * returned as is.
   */
  @Nullable private final String myName;

  public GoTypeReferenceExpressionStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @Nullable String name) {
    super(parent, elementType);
    myName = name;
  }

  @Nullable
  public String getName() {
    return myName;
  }
}
