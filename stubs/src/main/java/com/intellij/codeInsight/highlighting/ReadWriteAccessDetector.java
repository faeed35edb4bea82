// Stand-in for the host: says whether a usage reads or writes the variable it refers to.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike the platform class, this stub has no static findDetector lookup; callers must search
 * EP_NAME themselves.
 */
public abstract class ReadWriteAccessDetector {
  public static final ExtensionPointName<ReadWriteAccessDetector> EP_NAME = ExtensionPointName.create("com.intellij.readWriteAccessDetector");

  public enum Access { Read, Write, ReadWrite }

  public abstract boolean isReadWriteAccessible(@Nullable PsiElement element);

  public abstract boolean isDeclarationWriteAccess(@Nullable PsiElement element);

  public abstract @NotNull Access getReferenceAccess(@Nullable PsiElement referencedElement, @NotNull PsiReference reference);

  public abstract @NotNull Access getExpressionAccess(@Nullable PsiElement expression);
}
