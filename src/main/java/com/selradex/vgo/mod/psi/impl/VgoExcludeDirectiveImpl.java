/*
 * PSI node for an exclude directive in a go.mod tree, backed directly by its AST node. It
 * dispatches Vgo visitors to their exclude callback and finds its keyword, parentheses and module
 * specs by token or element type among its own children.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.psi.VgoExcludeDirective;
import com.selradex.vgo.mod.psi.VgoModuleSpec;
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

public class VgoExcludeDirectiveImpl extends ASTWrapperPsiElement implements VgoExcludeDirective {
  public VgoExcludeDirectiveImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull VgoVisitor visitor) {
    visitor.visitExcludeDirective(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Vgo visitors get the typed callback; any other visitor falls back to the generic element
    // handling.
    if (visitor instanceof VgoVisitor) accept((VgoVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<VgoModuleSpec> getModuleSpecList() {
    // Collects only the direct children of this node that are module specs, in document order, and
    // returns an empty list when there are none.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, VgoModuleSpec.class);
  }

  @Override
  @Nullable
  public PsiElement getLparen() {
    // The parentheses may be absent, so both paren getters can return null.
    return findChildByType(VgoTypes.LPAREN);
  }

  @Override
  @Nullable
  public PsiElement getRparen() {
    return findChildByType(VgoTypes.RPAREN);
  }

  @Override
  @NotNull
  public PsiElement getExclude() {
    // notNullChild fails instead of returning null when the exclude keyword token is missing.
    return notNullChild(findChildByType(VgoTypes.EXCLUDE));
  }

}
