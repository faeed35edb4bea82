// Stand-in for the host: the declarations of the type of a symbol ("go to type declaration").
package com.intellij.codeInsight.navigation.actions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TypeDeclarationProvider {
  PsiElement @Nullable [] getSymbolTypeDeclarations(@NotNull PsiElement symbol);
}
