/*
 * PSI element for a single replacement entry. Its module spec children are read in order: the
 * first is the source and the optional second is the target. VgoReference uses this pairing to
 * resolve a target by its source's path.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.psi.VgoModuleSpec;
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

public class VgoReplacementImpl extends ASTWrapperPsiElement implements VgoReplacement {
  public VgoReplacementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull VgoVisitor visitor) {
    visitor.visitReplacement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Same dispatch as the directive: VgoVisitor gets visitReplacement, and other visitors get the
    // generic visit.
    if (visitor instanceof VgoVisitor) accept((VgoVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<VgoModuleSpec> getModuleSpecList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, VgoModuleSpec.class);
  }

  @Override
  @Nullable
  public PsiElement getReplaceOperator() {
    // Null when no operator token is a direct child.
    return findChildByType(VgoTypes.REPLACE_OPERATOR);
  }

  @Override
  @NotNull
  public VgoModuleSpec getSource() {
    List<VgoModuleSpec> list = getModuleSpecList();
    // Requires at least one module spec child, since get(0) on an empty list throws
    // IndexOutOfBoundsException.
    return list.get(0);
  }

  @Override
  @Nullable
  public VgoModuleSpec getTarget() {
    List<VgoModuleSpec> list = getModuleSpecList();
    // With one spec there is no target, so the method returns null; with two or more it returns
    // the second.
    return list.size() < 2 ? null : list.get(1);
  }
}
