/*
 * Abstract base for stub-backed Vgo PSI elements, built either from a stub with its element type
 * or from an AST node.
 */
package com.selradex.vgo.mod.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;

import org.jetbrains.annotations.NotNull;

public abstract class VgoStubbedElementImpl<T extends StubBase<?>> extends StubBasedPsiElementBase<T> {
  protected VgoStubbedElementImpl(@NotNull T stub, @NotNull IStubElementType<?, ?> nodeType) {
    super(stub, nodeType);
  }

  protected VgoStubbedElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    // Prints the concrete class name with the element type, e.g. a subclass named Foo with type
    // BAR gives "Foo(BAR)".
    return String.format("%s(%s)", getClass().getSimpleName(), getElementType());
  }
}
