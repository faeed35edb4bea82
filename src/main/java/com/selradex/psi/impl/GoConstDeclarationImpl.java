/*
 * Const declaration node, either single (const x = 1) or grouped in parentheses. It carries an
 * empty stub, so it appears in the stub tree without data of its own. Its specs are read through
 * the stub-child lookup. getSpecList returns the same specs through the generic spec getter shared
 * by var and const declarations.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoConstDeclaration;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoVarOrConstDeclarationImpl;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.EmptyStub;
import com.intellij.psi.stubs.IStubElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoConstDeclarationImpl extends GoVarOrConstDeclarationImpl<GoConstSpec, EmptyStub<GoConstDeclaration>> implements GoConstDeclaration {
  public GoConstDeclarationImpl(@NotNull EmptyStub<GoConstDeclaration> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoConstDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitConstDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Typed dispatch to visitConstDeclaration for Go visitors.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public List<GoConstSpec> getConstSpecList() {
    // Read with the stub-child lookup, matching the stub-based constructor above.
    return GoParserPsiTreeUtil.getStubChildrenOfTypeAsList(this, GoConstSpec.class);
  }

  @Nullable
  @Override
  public PsiElement getLparen() {
    // Only grouped declarations such as const ( a = 1; b ) have parentheses; the single form
    // leaves both getters null.
    return findChildByType(GoTypes.LPAREN);
  }

  @Nullable
  @Override
  public PsiElement getRparen() {
    return findChildByType(GoTypes.RPAREN);
  }

  @NotNull
  @Override
  public PsiElement getConst() {
    return notNullChild(findChildByType(GoTypes.CONST));
  }

  @NotNull
  @Override
  public List<GoConstSpec> getSpecList() {
    // The same list as getConstSpecList, so for const ( a = 1; b ) it holds two specs, a and then
    // b.
    return getConstSpecList();
  }
}
