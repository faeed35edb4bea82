// Stand-in for the host: IndentStrategy, tells whether a range of a language's code may be re-indented.
package com.intellij.openapi.editor;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface IndentStrategy {
  boolean canIndent(int indentationStartOffset, int indentationEndOffset, @NotNull PsiElement element);
}
