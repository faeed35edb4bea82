/*
 * Field name node: its identifier token is required, its reference and resolution both come from
 * GoPsiImplUtil, and it never reports a qualifier. Go visitors get visitFieldName; others go to
 * the superclass.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoFieldName;
import com.selradex.psi.GoQualifier;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFieldNameImpl extends GoCompositeElementImpl implements GoFieldName {
  public GoFieldNameImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitFieldName(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public PsiElement getIdentifier() {
    return notNullChild(findChildByType(GoTypes.IDENTIFIER));
  }

  @NotNull
  @Override
  public PsiReference getReference() {
    // Declared non-null, so callers may use the reference without a null check.
    return GoPsiImplUtil.getReference(this);
  }

  @Nullable
  @Override
  public GoQualifier getQualifier() {
    // Both qualifier getters return null, so any code asking for a qualifier treats a field name
    // as unqualified.
    return null;
  }

  @Nullable
  @Override
  public GoQualifier getRawQualifier() {
    return null;
  }

  @Nullable
  @Override
  public PsiElement resolve(@Nullable ResolveState context) {
    // Resolution with an explicit state, delegated; the state may be null.
    return GoPsiImplUtil.resolve(this, context);
  }
}
