/*
 * Stub-based constraint element holding a non-null list of constraint terms; its stub is an
 * EmptyStub that carries no extra data.
 */
package com.selradex.psi;

import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.EmptyStub;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface GoConstraintElem extends GoCompositeElement, StubBasedPsiElement<EmptyStub<GoConstraintElem>> {
  @NotNull
  List<GoConstraintTerm> getConstraintTermList();
}
