/*
 * Stub-backed PSI element for the bracketed type parameter list of a generic type or function,
 * such as [K comparable, V any]. It uses an EmptyStub, so the stub records that the list exists
 * but holds no data. Its declaration groups are read with the plain child lookup, not the stub
 * variant that other elements in this package use.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoTypeParameterDeclaration;
import com.selradex.psi.GoTypeParameters;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.EmptyStub;
import com.intellij.psi.stubs.IStubElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypeParametersImpl extends GoStubbedElementImpl<EmptyStub<GoTypeParameters>> implements GoTypeParameters {
  public GoTypeParametersImpl(@NotNull EmptyStub<GoTypeParameters> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoTypeParametersImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitTypeParameters(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public List<GoTypeParameterDeclaration> getTypeParameterDeclarationList() {
    // Groups in source order. [K comparable, V any] gives two groups, and [K, V any] gives one
    // group with two names.
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoTypeParameterDeclaration.class);
  }

  @NotNull
  @Override
  public PsiElement getLbrack() {
    // The opening bracket is declared non-null, while getRbrack may be null. A list whose closing
    // bracket is absent still reports its groups.
    return notNullChild(findChildByType(GoTypes.LBRACK));
  }

  @Nullable
  @Override
  public PsiElement getRbrack() {
    return findChildByType(GoTypes.RBRACK);
  }
}
