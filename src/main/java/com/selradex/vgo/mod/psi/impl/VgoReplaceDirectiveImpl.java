/*
 * PSI element for a replace directive, wrapping its AST node. It exposes the replacement entries,
 * optional parentheses and the required keyword. Visitor calls are dispatched through VgoVisitor
 * when possible.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.psi.VgoReplaceDirective;
import com.selradex.vgo.mod.psi.VgoReplacement;
import com.selradex.vgo.mod.psi.VgoTypes;
import com.selradex.vgo.mod.psi.VgoVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoReplaceDirectiveImpl extends ASTWrapperPsiElement implements VgoReplaceDirective {
  public VgoReplaceDirectiveImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull VgoVisitor visitor) {
    visitor.visitReplaceDirective(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // VgoVisitor instances get the specific callback, and any other visitor gets the generic
    // element visit.
    if (visitor instanceof VgoVisitor) accept((VgoVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<VgoReplacement> getReplacementList() {
    // Only direct children, in source order; an empty list when the directive has no entries.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, VgoReplacement.class);
  }

  @Override
  @Nullable
  public PsiElement getLparen() {
    // The parenthesis getters return null when the corresponding token is not a direct child.
    return findChildByType(VgoTypes.LPAREN);
  }

  @Override
  @Nullable
  public PsiElement getRparen() {
    return findChildByType(VgoTypes.RPAREN);
  }

  @Override
  @NotNull
  public PsiElement getReplace() {
    // notNullChild fails instead of returning null, which keeps the @NotNull contract if the
    // keyword token is absent.
    return notNullChild(findChildByType(VgoTypes.REPLACE));
  }
}
