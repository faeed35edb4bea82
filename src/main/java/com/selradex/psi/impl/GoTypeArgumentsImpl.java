/*
 * PSI element for a bracketed list of type arguments: a required opening bracket and type list, an
 * optional closing bracket, and a shortcut to the listed types.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeArguments;
import com.selradex.psi.GoTypeList;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypeArgumentsImpl extends GoCompositeElementImpl implements GoTypeArguments {
  public GoTypeArgumentsImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitTypeArguments(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public GoTypeList getTypeList() {
    return notNullChild(GoParserPsiTreeUtil.getChildOfType(this, GoTypeList.class));
  }

  @NotNull
  @Override
  public PsiElement getLbrack() {
    return notNullChild(findChildByType(GoTypes.LBRACK));
  }

  @Nullable
  @Override
  public PsiElement getRbrack() {
    return findChildByType(GoTypes.RBRACK);
  }

  @NotNull
  @Override
  public List<GoType> getTypes() {
    // Goes through getTypeList, so it shares that getter's requirement that a GoTypeList child
    // exist, reporting an error rather than returning an empty list when it does not.
    return getTypeList().getTypeList();
  }
}
