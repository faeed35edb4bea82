/*
 * PSI element for a short variable declaration, built from either a stub or an AST node and
 * inheriting its behaviour from the var-spec implementation. It adds only a visitor callback and
 * access to the VAR_ASSIGN token.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoVarSpecStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

public class GoShortVarDeclarationImpl extends GoVarSpecImpl implements GoShortVarDeclaration {
  public GoShortVarDeclarationImpl(@NotNull GoVarSpecStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoShortVarDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitShortVarDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }


  @Override
  @NotNull
  public PsiElement getVarAssign() {
    // notNullChild treats a missing VAR_ASSIGN child as an error, so callers never receive null.
    PsiElement element = notNullChild(findChildByType(GoTypes.VAR_ASSIGN));
    return element;
  }
}
