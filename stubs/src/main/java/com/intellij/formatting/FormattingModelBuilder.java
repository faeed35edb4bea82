// Stand-in for the host: builds the formatting model of a language's files.
package com.intellij.formatting;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FormattingModelBuilder {
  @NotNull FormattingModel createModel(@NotNull FormattingContext formattingContext);

  /** The range whose indent depends on the element at the offset; null for the default. */
  default @Nullable TextRange getRangeAffectingIndent(PsiFile file, int offset, ASTNode elementAtOffset) {
    return null;
  }
}
