// Stand-in for the host: the usual edge binders.
package com.intellij.lang;

import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public final class WhitespacesBinders {
  private WhitespacesBinders() {
  }

  /** Whitespace and comments before a marker stay outside it. */
  public static final WhitespacesAndCommentsBinder DEFAULT_LEFT_BINDER = (tokens, atStreamEdge, getter) -> tokens.size();

  /** Whitespace and comments after a marker stay outside it. */
  public static final WhitespacesAndCommentsBinder DEFAULT_RIGHT_BINDER = (tokens, atStreamEdge, getter) -> 0;

  /**
   * A right-edge binder that takes into the marker the comments (of the given types) that follow it on
   * the same line, with the whitespace between them; it stops at the first line break.
   */
  @NotNull
  public static WhitespacesAndCommentsBinder trailingCommentsBinder(@NotNull TokenSet commentTypes) {
    return (tokens, atStreamEdge, getter) -> {
      int result = 0;
      for (int i = 0; i < tokens.size(); i++) {
        if (commentTypes.contains(tokens.get(i))) {
          result = i + 1;
        }
        else if (containsLineBreak(getter.get(i))) {
          break;
        }
      }
      return result;
    };
  }

  private static boolean containsLineBreak(@NotNull CharSequence text) {
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') return true;
    }
    return false;
  }
}
