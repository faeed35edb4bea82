// Stand-in for the host: the base of line indent providers for languages with braces. Indents are
// only asked for while typing in an editor (Enter).
package com.intellij.psi.impl.source.codeStyle.lineIndent;

import com.intellij.formatting.Indent;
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

  /** The indent, as whitespace, of a new line started at the offset (Enter asks for it), or null when this provider gives none. */
  public @Nullable String getLineIndent(@NotNull Project project, @NotNull Editor editor, @NotNull Language language, int offset) {
    IndentCalculator calculator = getIndent(project, editor, language, offset);
    return calculator == null ? null : calculator.getIndentString(language);
  }

  /** The position at the token of the editor's text that holds the offset. */
  protected SemanticEditorPosition getPosition(@NotNull Editor editor, int offset) {
    return new SemanticEditorPosition(editor.getHighlighter().createIterator(offset), this::mapType);
  }

  /** The syntax elements shared by languages with braces. */
  public enum JavaLikeElement implements SemanticEditorPosition.SyntaxElement {
    Whitespace,
    LineComment,
    BlockComment,
    BlockOpeningBrace,
    LeftParenthesis,
    ArrayOpeningBracket,
    Colon
  }

  /** Makes the indent calculators of an editor. */
  public static class IndentCalculatorFactory {
    private final Project myProject;
    private final Editor myEditor;

    public IndentCalculatorFactory(@NotNull Project project, @NotNull Editor editor) {
      myProject = project;
      myEditor = editor;
    }

    /** The indent of the line holding the base offset (none if it is negative), plus one indent of the type. */
    public @NotNull IndentCalculator createIndentCalculator(@NotNull Indent.Type indentType, int baseLineOffset) {
      return new IndentCalculator(myProject, myEditor, indentType, baseLineOffset);
    }
  }
}
