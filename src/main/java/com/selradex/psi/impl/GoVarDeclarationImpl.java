/*
 * Represents a variable declaration that is built either from a stub or from a parsed AST node;
 * the two constructors match those two sources. Its spec children are read with a stub-aware
 * lookup, while the optional parentheses and the required VAR keyword are found among the node's
 * direct children. getSpecList hands the work to a shared helper, and accept routes GoVisitorBase
 * visitors to visitVarDeclaration.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarOrConstDeclarationImpl;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.EmptyStub;
import com.intellij.psi.stubs.IStubElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoVarDeclarationImpl extends GoVarOrConstDeclarationImpl<GoVarSpec, EmptyStub<GoVarDeclaration>> implements GoVarDeclaration {
  public GoVarDeclarationImpl(@NotNull EmptyStub<GoVarDeclaration> stub,
                              @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoVarDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitVarDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<GoVarSpec> getVarSpecList() {
    return GoParserPsiTreeUtil.getStubChildrenOfTypeAsList(this, GoVarSpec.class);
  }

  @Override
  @Nullable
  public PsiElement getLparen() {
    return findChildByType(GoTypes.LPAREN);
  }

  @Override
  @Nullable
  public PsiElement getRparen() {
    return findChildByType(GoTypes.RPAREN);
  }

  @NotNull
  @Override
  public PsiElement getVar() {
    // The VAR keyword is declared required, so the result of findChildByType, which would be null
    // for a missing child, goes through notNullChild.
    return notNullChild(findChildByType(GoTypes.VAR));
  }

  @NotNull
  @Override
  public List<GoVarSpec> getSpecList() {
    return GoPsiImplUtil.getSpecList(this);
  }
}
