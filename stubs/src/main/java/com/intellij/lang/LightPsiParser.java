// Stand-in for the host: a parser that only places markers, leaving the tree to the builder.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public interface LightPsiParser {
  void parseLight(@NotNull IElementType root, @NotNull PsiBuilder builder);
}
