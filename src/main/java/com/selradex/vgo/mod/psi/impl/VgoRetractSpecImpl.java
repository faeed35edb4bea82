/*
 * PSI element for one retract spec, holding either a version range child or a bare identifier
 * token taken as the version. Visitor dispatch follows the same pattern as the other Vgo elements,
 * with visitRetractSpec as the typed callback.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.psi.VgoRetractSpec;
import com.selradex.vgo.mod.psi.VgoTypes;
import com.selradex.vgo.mod.psi.VgoVersionRange;
import com.selradex.vgo.mod.psi.VgoVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoRetractSpecImpl extends ASTWrapperPsiElement implements VgoRetractSpec {
  public VgoRetractSpecImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull VgoVisitor visitor) {
    visitor.visitRetractSpec(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof VgoVisitor) accept((VgoVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public VgoVersionRange getVersionRange() {
    // Returns the first direct VgoVersionRange child, or null when the spec is a single version.
    return PsiTreeUtil.getChildOfType(this, VgoVersionRange.class);
  }

  @Override
  @Nullable
  public PsiElement getVersion() {
    // Reads the identifier token directly; null when the spec is a range instead, so callers must
    // check both getters.
    return findChildByType(VgoTypes.IDENTIFIER);
  }

}
