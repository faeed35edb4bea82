/*
 * Represents the parenthesised list of a signature's parameters or results. Its stub is an
 * EmptyStub, which carries no data but keeps the parameter declarations reachable as stub
 * children. getArity counts parameters from this list, and getResultType builds result types from
 * it.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.EmptyStub;
import com.intellij.psi.stubs.IStubElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoParametersImpl extends GoParametersMixin implements GoParameters {
  public GoParametersImpl(@NotNull EmptyStub<GoParameters> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoParametersImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitParameters(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public List<GoParameterDeclaration> getParameterDeclarationList() {
    // In source order; getResultType repeats a declaration's type once per name, so (a, b int, err
    // error) gives int, int, error.
    return GoParserPsiTreeUtil.getStubChildrenOfTypeAsList(this, GoParameterDeclaration.class);
  }

  @NotNull
  @Override
  public PsiElement getLparen() {
    return notNullChild(findChildByType(GoTypes.LPAREN));
  }

  @Nullable
  @Override
  public PsiElement getRparen() {
    // Nullable so that an unclosed list in incomplete code still forms this node.
    return findChildByType(GoTypes.RPAREN);
  }
}
