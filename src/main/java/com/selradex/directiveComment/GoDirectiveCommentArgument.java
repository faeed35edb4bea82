/*
 * Holds the text of one directive argument and its start offset within the comment text, as set by
 * the directive parser. getRange turns them into a range in the comment, or in the file when a
 * PsiComment is given. Equality and hashing use both text and offset.
 */
package com.selradex.directiveComment;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDirectiveCommentArgument {
  @NotNull
  private final String myText;
  private final int myStartOffset;

  public GoDirectiveCommentArgument(@NotNull String text, int startOffset) {
    myText = text;
    myStartOffset = startOffset;
  }

  @NotNull
  public String getText() {
    return myText;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  @NotNull
  public TextRange getRange(@Nullable PsiComment comment) {
    // For "a.txt" at offset 11 this gives 11..16; for a comment starting at file offset 100 it
    // gives 111..116.
    TextRange rangeInElement = TextRange.from(myStartOffset, myText.length());
    return comment == null ? rangeInElement : rangeInElement.shiftRight(comment.getTextRange().getStartOffset());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    GoDirectiveCommentArgument that = (GoDirectiveCommentArgument)o;
    return myStartOffset == that.myStartOffset && myText.equals(that.myText);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myText, myStartOffset);
  }

  @Override
  public String toString() {
    return "{" + myText + "," + myStartOffset + "}";
  }
}
