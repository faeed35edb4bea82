/*
 * PSI element for a require directive, wrapping a parsed AST node. The accept overload sends Vgo
 * visitors to visitRequireDirective and any other visitor to the generic handling. The getters
 * read direct children: every module spec, the optional parentheses and the require keyword, which
 * must be present.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.selradex.vgo.mod.psi.VgoRequireDirective;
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

public class VgoRequireDirectiveImpl extends ASTWrapperPsiElement implements VgoRequireDirective {
  public VgoRequireDirectiveImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull VgoVisitor visitor) {
    visitor.visitRequireDirective(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // The instanceof check lets plain platform visitors walk this element while Vgo visitors get
    // the typed callback.
    if (visitor instanceof VgoVisitor) accept((VgoVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<VgoModuleSpec> getModuleSpecList() {
    // Collects only direct children of this class, in order, and yields an empty list when none
    // exist.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, VgoModuleSpec.class);
  }

  @Override
  @Nullable
  public PsiElement getLparen() {
    // Null when no left parenthesis child exists.
    return findChildByType(VgoTypes.LPAREN);
  }

  @Override
  @Nullable
  public PsiElement getRparen() {
    return findChildByType(VgoTypes.RPAREN);
  }

  @Override
  @NotNull
  public PsiElement getRequire() {
    // notNullChild turns a missing keyword into a failure here instead of returning null against
    // the declared contract.
    return notNullChild(findChildByType(VgoTypes.REQUIRE));
  }

}
