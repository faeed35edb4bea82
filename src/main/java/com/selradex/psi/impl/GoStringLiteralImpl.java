/*
 * PSI element for a Go string literal, holding either a RAW_STRING or a STRING token. Besides the
 * token getters it implements the language-injection host methods and a decoded-text accessor,
 * handing each to GoPsiImplUtil except the escaper, which it builds itself.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoVisitorBase;
import com.selradex.util.GoStringLiteralEscaper;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoStringLiteralImpl extends GoExpressionImpl implements GoStringLiteral {
  public GoStringLiteralImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitStringLiteral(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  /**
   * Both token getters are nullable; a caller checks which one is present to learn the literal's
   * quoting.
   */
  @Nullable
  @Override
  public PsiElement getRawString() {
    return findChildByType(GoTypes.RAW_STRING);
  }

  @Nullable
  @Override
  public PsiElement getString() {
    return findChildByType(GoTypes.STRING);
  }

  @Override
  public boolean isValidHost() {
    return GoPsiImplUtil.isValidHost(this);
  }

  @NotNull
  @Override
  public GoStringLiteral updateText(@NotNull String text) {
    return GoPsiImplUtil.updateText(this, text);
  }

  @NotNull
  @Override
  public GoStringLiteralEscaper createLiteralTextEscaper() {
    // A new escaper is created on every call, bound to this literal.
    return new GoStringLiteralEscaper(this);
  }

  @NotNull
  @Override
  public String getDecodedText() {
    return GoPsiImplUtil.getDecodedText(this);
  }
}
