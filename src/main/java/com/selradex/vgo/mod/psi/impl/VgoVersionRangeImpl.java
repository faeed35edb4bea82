/*
 * PSI element for a version range opened by a left bracket. Vgo visitors reach visitVersionRange
 * through accept, while other visitors use the generic walk. The bracket getters read token
 * children directly, and the list of versions comes from a shared helper.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.psi.VgoTypes;
import com.selradex.vgo.mod.psi.VgoVersionRange;
import com.selradex.vgo.mod.psi.VgoVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoVersionRangeImpl extends ASTWrapperPsiElement implements VgoVersionRange {
  public VgoVersionRangeImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull VgoVisitor visitor) {
    visitor.visitVersionRange(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof VgoVisitor) accept((VgoVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public PsiElement getLbrack() {
    // The opening bracket is required, so a missing one fails in notNullChild instead of returning
    // null.
    return notNullChild(findChildByType(VgoTypes.LBRACK));
  }

  @Override
  @Nullable
  public PsiElement getRbrack() {
    // Null when the range has no closing bracket child.
    return findChildByType(VgoTypes.RBRACK);
  }

  @Override
  @NotNull
  public List<PsiElement> getVersions() {
    // Hands this element to VgoPsiImplUtil so the version lookup stays in one shared helper.
    return VgoPsiImplUtil.getVersions(this);
  }

}
