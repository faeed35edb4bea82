/*
 * Stub-backed PSI element for a Go type declaration: the type keyword followed by one spec or a
 * parenthesized group of specs. It can be built from an EmptyStub, which stores no data of its
 * own, or from a parsed node. Its specs are read as stub children, and getSpecList returns the
 * same list under the name callers use for declarations in general.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.EmptyStub;
import com.intellij.psi.stubs.IStubElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypeDeclarationImpl extends GoStubbedElementImpl<EmptyStub<GoTypeDeclaration>> implements GoTypeDeclaration {
  public GoTypeDeclarationImpl(@NotNull EmptyStub<GoTypeDeclaration> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoTypeDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitTypeDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public List<GoTypeSpec> getTypeSpecList() {
    // Read from stub children rather than AST children, so the list can be produced while only the
    // stub tree is loaded.
    return GoParserPsiTreeUtil.getStubChildrenOfTypeAsList(this, GoTypeSpec.class);
  }

  @Nullable
  @Override
  public PsiElement getLparen() {
    // Null for an ungrouped declaration such as type A int, which has no parentheses.
    return findChildByType(GoTypes.LPAREN);
  }

  @Nullable
  @Override
  public PsiElement getRparen() {
    return findChildByType(GoTypes.RPAREN);
  }

  @NotNull
  @Override
  public PsiElement getType_() {
    return notNullChild(findChildByType(GoTypes.TYPE_));
  }

  @NotNull
  @Override
  public List<GoTypeSpec> getSpecList() {
    // Returns getTypeSpecList itself, so both getters give the same specs in the same order.
    return getTypeSpecList();
  }
}
