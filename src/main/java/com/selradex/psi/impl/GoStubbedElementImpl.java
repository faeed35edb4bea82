/*
 * Shared base for stub-backed Go PSI elements such as the result element, giving them a debug name
 * taken from the element type and the same declaration processing as the plain composite elements.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoCompositeElement;
import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the Go PSI elements that can be built from a stub as well as from the parsed tree.
 */
public abstract class GoStubbedElementImpl<T extends StubElement<?>> extends StubBasedPsiElementBase<T> implements GoCompositeElement {
  public GoStubbedElementImpl(@NotNull T stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  public GoStubbedElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    // Prints the element type, which is the label this element gets in PSI tree dumps.
    return getElementType().toString();
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // Scope walks go to GoCompositeElementImpl's default, so stubbed and tree-only elements take
    // part in resolution the same way.
    return GoCompositeElementImpl.processDeclarationsDefault(this, processor, state, lastParent, place);
  }
}
