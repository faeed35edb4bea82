// Stand-in for the host: block comment helpers for self-managing commenters.
package com.intellij.codeInsight.generation;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SelfManagingCommenterUtil {
  private SelfManagingCommenterUtil() {
  }

  /** The selection without the white space around it, if it is a block comment (starts with prefix, ends with suffix). */
  public static @Nullable TextRange getBlockCommentRange(int selectionStart, int selectionEnd, @NotNull Document document,
                                                         @NotNull String prefix, @NotNull String suffix) {
    CharSequence text = document.getCharsSequence();
    while (selectionStart < selectionEnd && Character.isWhitespace(text.charAt(selectionStart))) selectionStart++;
    while (selectionEnd > selectionStart && Character.isWhitespace(text.charAt(selectionEnd - 1))) selectionEnd--;
    if (selectionEnd - selectionStart < prefix.length() + suffix.length()) return null;
    String selected = text.subSequence(selectionStart, selectionEnd).toString();
    return selected.startsWith(prefix) && selected.endsWith(suffix) ? new TextRange(selectionStart, selectionEnd) : null;
  }

  /** Puts prefix before and suffix after the range; the range of the new comment. */
  public static @NotNull TextRange insertBlockComment(int startOffset, int endOffset, @NotNull Document document,
                                                      @NotNull String prefix, @NotNull String suffix) {
    document.insertString(endOffset, suffix);
    document.insertString(startOffset, prefix);
    return new TextRange(startOffset, endOffset + prefix.length() + suffix.length());
  }

  /** Removes the prefix at the start and the suffix at the end of the range, where they are. */
  public static void uncommentBlockComment(int startOffset, int endOffset, @NotNull Document document,
                                           @NotNull String prefix, @NotNull String suffix) {
    CharSequence text = document.getCharsSequence();
    if (endOffset - startOffset >= prefix.length() + suffix.length() &&
        text.subSequence(endOffset - suffix.length(), endOffset).toString().equals(suffix)) {
      document.deleteString(endOffset - suffix.length(), endOffset);
      text = document.getCharsSequence();
    }
    if (text.subSequence(startOffset, Math.min(startOffset + prefix.length(), text.length())).toString().equals(prefix)) {
      document.deleteString(startOffset, startOffset + prefix.length());
    }
  }
}
