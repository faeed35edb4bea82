package com.selradex.stubs;

import com.selradex.psi.GoConstraintTerm;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

/**
 * Constraint term stub; a term with a tilde, as in "~int", stands for every type whose underlying type is int.
 */
public class GoConstraintTermStub extends StubBase<GoConstraintTerm> {
  private final boolean myTilde;

  public GoConstraintTermStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, boolean tilde) {
    super(parent, elementType);
    myTilde = tilde;
  }

  public boolean hasTilde() {
    return myTilde;
  }
}
