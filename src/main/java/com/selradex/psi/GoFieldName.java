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
  @NotNull
  PsiElement getIdentifier();

  @NotNull
  PsiReference getReference();

  @Nullable
  GoQualifier getQualifier();

  @Nullable
  GoQualifier getRawQualifier();

  @Nullable
  PsiElement resolve(@Nullable ResolveState context);
}
