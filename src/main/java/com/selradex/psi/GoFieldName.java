package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The field name before the colon in a keyed struct literal element.
 */
public interface GoFieldName extends GoReferenceExpressionBase {
  @Override
  @NotNull
  PsiElement getIdentifier();

  @Override
  @NotNull
  PsiReference getReference();

  @Nullable
  GoQualifier getQualifier();

  @Nullable
  GoQualifier getRawQualifier();

  @Override
  @Nullable
  PsiElement resolve(@Nullable ResolveState context);
}
