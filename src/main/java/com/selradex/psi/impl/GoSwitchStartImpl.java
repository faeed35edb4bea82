/*
 * PSI element for the opening part of a switch statement, which must contain the switch keyword;
 * GoSwitchStatementImpl requires one of these as a child.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoSwitchStart;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class GoSwitchStartImpl extends GoCompositeElementImpl implements GoSwitchStart {
  public GoSwitchStartImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitSwitchStart(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public PsiElement getSwitch() {
    // Non-null: a missing SWITCH token is reported by notNullChild rather than returned as null.
    return notNullChild(findChildByType(GoTypes.SWITCH));
  }
}
