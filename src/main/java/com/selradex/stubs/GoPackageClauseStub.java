/*
 * Keeps the package name as a plain field on a StubBase rather than a named stub, so it has no
 * isPublic check; the name may be null.
 */
package com.selradex.stubs;

import com.selradex.psi.GoPackageClause;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

/**
 * Package clause stub: the package name.
 */
public class GoPackageClauseStub extends StubBase<GoPackageClause> {
  @Nullable private final String myName;

  public GoPackageClauseStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @Nullable String name) {
    super(parent, elementType);
    myName = name;
  }

  @Nullable
  public String getName() {
    return myName;
  }
}
