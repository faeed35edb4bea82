/*
 * PSI node for a numeric or character literal. Each getter looks up one token type among the
 * children and returns null when that token is absent. Exactly which getter yields a token depends
 * on how the lexer classified the literal's text.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoLiteral;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoLiteralImpl extends GoExpressionImpl implements GoLiteral {
  public GoLiteralImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitLiteral(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public PsiElement getChar() {
    // For a literal such as `'a'`, the character token is returned, and the numeric getters return
    // null.
    return findChildByType(GoTypes.CHAR);
  }

  @Nullable
  @Override
  public PsiElement getDecimali() {
    return findChildByType(GoTypes.DECIMALI);
  }

  @Nullable
  @Override
  public PsiElement getFloat() {
    return findChildByType(GoTypes.FLOAT);
  }

  @Nullable
  @Override
  public PsiElement getFloati() {
    return findChildByType(GoTypes.FLOATI);
  }

  @Nullable
  @Override
  public PsiElement getHex() {
    // Non-null for a hex literal such as `0x1F`; the other getters then return null.
    return findChildByType(GoTypes.HEX);
  }

  @Nullable
  @Override
  public PsiElement getInt() {
    return findChildByType(GoTypes.INT);
  }

  @Nullable
  @Override
  public PsiElement getOct() {
    return findChildByType(GoTypes.OCT);
  }

  @Nullable
  @Override
  public PsiElement getBin() {
    return findChildByType(GoTypes.BIN);
  }
}
