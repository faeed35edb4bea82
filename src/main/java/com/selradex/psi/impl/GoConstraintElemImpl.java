/*
 * Provides the tree element for one constraint element, built from an EmptyStub or from an AST
 * node. The only content it reads is its list of constraint terms. GoVisitorBase visitors are
 * dispatched to visitConstraintElem, and other visitors take the inherited accept path.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoConstraintElem;
import com.selradex.psi.GoConstraintTerm;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.EmptyStub;
import com.intellij.psi.stubs.IStubElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoConstraintElemImpl extends GoStubbedElementImpl<EmptyStub<GoConstraintElem>> implements GoConstraintElem {
  public GoConstraintElemImpl(@NotNull EmptyStub<GoConstraintElem> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoConstraintElemImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitConstraintElem(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<GoConstraintTerm> getConstraintTermList() {
    // Collected through the stub helper and marked @NotNull, so a constraint element with no terms
    // yields an empty list to iterate, not null.
    return GoParserPsiTreeUtil.getStubChildrenOfTypeAsList(this, GoConstraintTerm.class);
  }

}
