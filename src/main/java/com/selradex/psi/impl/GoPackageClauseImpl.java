/*
 * Represents the package clause of a Go file, built from a stub or a tree node. It is not a
 * GoNamedElementImpl, so it supplies its own name reading and renaming through GoPsiImplUtil. The
 * name is read from the stub when there is one. getCanonicalPath reads an import comment on the
 * clause's line.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoPackageClause;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoPackageClauseStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoPackageClauseImpl extends GoStubbedElementImpl<GoPackageClauseStub> implements GoPackageClause {
  public GoPackageClauseImpl(@NotNull GoPackageClauseStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoPackageClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitPackageClause(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public String getCanonicalPath() {
    // Only a comment after the clause on the same line counts: package foo // import
    // "example.com/foo" gives example.com/foo, and a line break before any comment gives null.
    return GoPsiImplUtil.getCanonicalPath(this);
  }

  @NotNull
  @Override
  public PsiElement setName(@NotNull String newName) {
    // Without an identifier (incomplete clause) nothing is replaced and the clause is returned
    // unchanged.
    return GoPsiImplUtil.setName(this, newName);
  }

  @Nullable
  @Override
  public PsiElement getIdentifier() {
    return findChildByType(GoTypes.IDENTIFIER);
  }

  @NotNull
  @Override
  public PsiElement getPackage() {
    return notNullChild(findChildByType(GoTypes.PACKAGE));
  }

  @Nullable
  @Override
  public String getName() {
    // The stub's name is used first, so the package name is known without the parse tree.
    return GoPsiImplUtil.getName(this);
  }
}
