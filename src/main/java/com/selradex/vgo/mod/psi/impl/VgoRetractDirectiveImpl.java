/*
 * PSI element for a retract directive, built over a parsed AST node. Vgo visitors are routed to
 * visitRetractDirective by accept, and other visitors fall through to the generic walk. The
 * getters return the retract specs among its direct children, the optional parentheses and the
 * retract keyword, which is required.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.psi.VgoRetractDirective;
import com.selradex.vgo.mod.psi.VgoRetractSpec;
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

public class VgoRetractDirectiveImpl extends ASTWrapperPsiElement implements VgoRetractDirective {
  public VgoRetractDirectiveImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull VgoVisitor visitor) {
    visitor.visitRetractDirective(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Without this check a Vgo visitor passed as a plain PsiElementVisitor would miss the typed
    // callback.
    if (visitor instanceof VgoVisitor) accept((VgoVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<VgoRetractSpec> getRetractSpecList() {
    // Direct children only, in order; empty list when the directive holds no spec.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, VgoRetractSpec.class);
  }

  @Override
  @Nullable
  public PsiElement getLparen() {
    return findChildByType(VgoTypes.LPAREN);
  }

  @Override
  @Nullable
  public PsiElement getRparen() {
    // Null whenever no right parenthesis token is a child.
    return findChildByType(VgoTypes.RPAREN);
  }

  @Override
  @NotNull
  public PsiElement getRetract() {
    // A missing keyword fails inside notNullChild rather than leaking null out of a method marked
    // non-null.
    return notNullChild(findChildByType(VgoTypes.RETRACT));
  }

}
