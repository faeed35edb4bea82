// Stand-in for the host: the base of line indent providers for languages with braces. Indents are
// only asked for while typing in an editor.
package com.intellij.psi.impl.source.codeStyle.lineIndent;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.codeStyle.SemanticEditorPosition;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JavaLikeLangLineIndentProvider {
  @Nullable
  protected abstract SemanticEditorPosition.SyntaxElement mapType(@NotNull IElementType tokenType);

  public abstract boolean isSuitableForLanguage(@NotNull Language language);

  @Nullable
  protected IndentCalculator getIndent(@NotNull Project project, @NotNull Editor editor, @Nullable Language language, int offset) {
    return null;
  }

  protected SemanticEditorPosition getPosition(@NotNull Editor editor, int offset) {
    throw new UnsupportedOperationException("Editor positions are not modelled");
  }
}
