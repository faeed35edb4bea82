/*
 * Function declaration node, built from a stub or from a parsed AST node: gives the func keyword,
 * an optional name, type parameters, signature and body, plus a context-aware signature and an
 * example-output comment from GoPsiImplUtil. The signature and type parameters are read with
 * getStubChildOfType, while the block is read with getChildOfType. Go visitors get
 * visitFunctionDeclaration; others go to the superclass.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoTypeParameters;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoFunctionDeclarationStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFunctionDeclarationImpl extends GoNamedElementImpl<GoFunctionDeclarationStub> implements GoFunctionDeclaration {
  public GoFunctionDeclarationImpl(@NotNull GoFunctionDeclarationStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoFunctionDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitFunctionDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public PsiComment getExampleOutput() {
    return GoPsiImplUtil.getExampleOutput(this);
  }

  @Nullable
  @Override
  public GoSignature getSignature(@Nullable PsiElement context) {
    // The context is handed to GoPsiImplUtil along with this declaration; the no-argument
    // getSignature below only reads the child.
    return GoPsiImplUtil.getSignature(this, context);
  }

  @Nullable
  @Override
  public GoBlock getBlock() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoBlock.class);
  }

  @Nullable
  @Override
  public GoSignature getSignature() {
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoSignature.class);
  }

  @NotNull
  @Override
  public PsiElement getFunc() {
    return notNullChild(findChildByType(GoTypes.FUNC));
  }

  @Nullable
  @Override
  public PsiElement getIdentifier() {
    // Nullable, unlike getFunc, so callers must handle a declaration without a name token.
    return findChildByType(GoTypes.IDENTIFIER);
  }

  @Nullable
  @Override
  public GoTypeParameters getTypeParameters() {
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoTypeParameters.class);
  }
}
