/*
 * Argument list for builtin calls, which may carry a type as in make([]int, 3) or new(T). It
 * inherits expressions, parentheses and the ellipsis from GoArgumentListImpl and adds only the
 * type getter.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoBuiltinArgumentList;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoBuiltinArgumentListImpl extends GoArgumentListImpl implements GoBuiltinArgumentList {
  public GoBuiltinArgumentListImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    // Overrides the inherited dispatch so Go visitors see the builtin variant.
    visitor.visitBuiltinArgumentList(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoType getType() {
    // The first direct GoType child. It is null for calls such as len(s) that pass only
    // expressions.
    return GoParserPsiTreeUtil.getChildOfType(this, GoType.class);
  }
}
