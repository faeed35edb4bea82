/*
 * PSI element for a Go key. It exposes its key as either an expression or a field name, each found
 * among its children. It routes Go visitors to visitKey.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFieldName;
import com.selradex.psi.GoKey;
import com.selradex.psi.GoVisitorBase;
import com.selradex.util.Value;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoKeyImpl extends GoCompositeElementImpl implements GoKey {
  public GoKeyImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitKey(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Go visitors get the typed callback, and any other visitor falls back to generic handling.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public GoExpression getExpression() {
    // Returns the first child of that type, or null when the key has none.
    return GoParserPsiTreeUtil.getChildOfType(this, GoExpression.class);
  }

  @Override
  @Nullable
  public GoFieldName getFieldName() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoFieldName.class);
  }

  @Nullable
  @Override
  public Value getValue() {
    // Delegates value computation to GoPsiImplUtil, which may return null.
    return GoPsiImplUtil.getValue(this);
  }
}
