package com.selradex.editor;

import com.selradex.GoParserDefinition;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for typing handlers that look at the tokens around the caret through the editor's
 * highlighter.
 */
public final class GoEditorUtil {
  private GoEditorUtil() {
  }

  public static void commitDocument(@NotNull Project project, @NotNull Document document) {
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }

  /** Moves back over spaces, line breaks and comments; the token stopped at, or null at the start. */
  @Nullable
  public static IElementType skipWhitespacesAndCommentsBackward(@NotNull HighlighterIterator iterator) {
    while (!iterator.atEnd()) {
      IElementType token = iterator.getTokenType();
      if (!GoParserDefinition.Lazy.WHITESPACES.contains(token) && !GoParserDefinition.Lazy.COMMENTS.contains(token)) return token;
      iterator.retreat();
    }
    return null;
  }

  /** Moves forward over spaces (not line breaks); the token stopped at, or null at the end. */
  @Nullable
  public static IElementType skipWhitespacesForward(@NotNull HighlighterIterator iterator) {
    while (!iterator.atEnd()) {
      IElementType token = iterator.getTokenType();
      if (token != GoParserDefinition.Lazy.WS) return token;
      iterator.advance();
    }
    return null;
  }

  /** Moves back to the start of the line looking for one of the tokens; the one found, or null. */
  @Nullable
  public static IElementType findTokenBackwardOnSameLine(@NotNull HighlighterIterator iterator, @NotNull TokenSet tokens) {
    while (!iterator.atEnd()) {
      IElementType token = iterator.getTokenType();
      if (token == GoParserDefinition.Lazy.NLS) return null;
      if (tokens.contains(token)) return token;
      iterator.retreat();
    }
    return null;
  }

  /**
   * From a closing parenthesis, moves back to the opening one that matches it, over nested pairs;
   * stops at the start of the text when there is none.
   */
  public static void moveBeforeParentheses(@NotNull HighlighterIterator iterator, @NotNull IElementType lParen, @NotNull IElementType rParen) {
    int depth = 0;
    while (!iterator.atEnd()) {
      IElementType token = iterator.getTokenType();
      if (token == rParen) {
        depth++;
      }
      else if (token == lParen) {
        depth--;
        if (depth == 0) return;
      }
      iterator.retreat();
    }
  }
}
