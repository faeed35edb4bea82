// Stand-in for the host: the base of PSI elements made either from a syntax node or from a stub.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StubBasedPsiElementBase<T extends StubElement> extends ASTDelegatePsiElement implements StubBasedPsiElement<T> {
  private volatile ASTNode myNode;
  private final T myStub;
  private final IElementType myElementType;

  public StubBasedPsiElementBase(@NotNull T stub, @NotNull IStubElementType nodeType) {
    myStub = stub;
    myElementType = nodeType;
  }

  public StubBasedPsiElementBase(@NotNull ASTNode node) {
    myNode = node;
    myStub = null;
    myElementType = node.getElementType();
  }

  @NotNull
  @Override
  public ASTNode getNode() {
    ASTNode node = myNode;
    if (node == null) {
      throw new UnsupportedOperationException("The syntax node of an element made from a stub is not loaded: " + myElementType);
    }
    return node;
  }

  @Override
  public IElementType getElementType() {
    return myElementType;
  }

  /** The stub this element was made from; null when it was made from a syntax node. */
  @Nullable
  @Override
  public T getStub() {
    return myStub;
  }

  @Nullable
  public T getGreenStub() {
    return myStub;
  }
}
