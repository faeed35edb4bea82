/*
 * Reference expression PSI: the identifier is non-null and getReference returns a GoReference.
 * getQualifier and getRawQualifier each give a nullable qualifier, resolve takes an optional
 * ResolveState and may return null, and getReadWriteAccess classifies the use as read, write or
 * read-write.
 */
package com.selradex.psi;

import com.selradex.psi.impl.GoReference;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A reference in an expression: a variable, constant, function, package or field name.
 */
public interface GoReferenceExpression extends GoExpression, GoReferenceExpressionBase, GoQualifier {
  @Override
  @NotNull
  PsiElement getIdentifier();

  @Nullable
  PsiElement getDot();

  @Override
  @NotNull
  GoReference getReference();

  @Nullable
  GoQualifier getQualifier();

  @Nullable
  GoQualifier getRawQualifier();

  @Override
  @Nullable
  PsiElement resolve(@Nullable ResolveState context);

  @NotNull
  ReadWriteAccessDetector.Access getReadWriteAccess();
}
