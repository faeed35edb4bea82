/*
 * Recognises Go compiler directive comments such as "//go:embed a.txt" and describes them by name
 * and argument. directiveCommentFrom accepts only line comments starting with "//go:" and splits
 * the text at the first space or tab into a name and at most one argument, which remembers its
 * offset in the comment. The range methods map these parts to offsets within the comment, or to
 * file offsets when a PsiComment is given. Equality and hashing use the name and the argument
 * list.
 */
package com.selradex.directiveComment;

import com.selradex.GoParserDefinition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents compiler directive comments.
 */
public class GoDirectiveComment {
  private static final String GO_PREFIX = "go:";
  /**
   * This prefix is five characters long, so a directive name always begins at offset 5 of the
   * comment text.
   */
  protected static final String COMMENT_START = "//" + GO_PREFIX;


  @NotNull
  private final String myName;
  @NotNull
  private final List<GoDirectiveCommentArgument> myArguments;

  public GoDirectiveComment(@NotNull String name, @NotNull List<GoDirectiveCommentArgument> arguments) {
    myName = name;
    myArguments = arguments;
  }

  /**
   * Returns directive short name, i.e. the word after {@code "go:"}.
   */
  @NotNull
  public String getName() {
    return myName;
  }

  /**
   * Returns directive arguments.
   * <p>
   * The whole text after the first space or tab is taken as a single argument,
   * thus there is always either zero or one argument.
   */
  @NotNull
  public List<GoDirectiveCommentArgument> getArguments() {
    return myArguments;
  }

  /**
   * For "//go:noinline" this gives 2..13, covering "go:noinline"; with a PsiComment starting at
   * 100 it becomes 102..113.
   */
  @NotNull
  public TextRange getPrefixAndNameRange(@Nullable PsiComment psiComment) {
    // starts right after the leading "//"
    TextRange rangeInElement = TextRange.from(2, GO_PREFIX.length() + myName.length());
    return psiComment == null ? rangeInElement : rangeInElement.shiftRight(psiComment.getTextRange().getStartOffset());
  }

  /**
   * For "//go:embed x" this gives 5..10, covering just "embed".
   */
  @NotNull
  public TextRange getNameRange(@Nullable PsiComment psiComment) {
    TextRange rangeInElement = TextRange.from(COMMENT_START.length(), myName.length());
    return psiComment == null ? rangeInElement : rangeInElement.shiftRight(psiComment.getTextRange().getStartOffset());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    GoDirectiveComment that = (GoDirectiveComment)o;
    // Arguments compare by list equality, so an argument with the same text but a different offset
    // makes the directives unequal.
    return myName.equals(that.myName) && myArguments.equals(that.myArguments);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myName, myArguments);
  }

  @Override
  public String toString() {
    return "{" + myName + "," + myArguments + "}";
  }

  @Nullable
  public static GoDirectiveComment directiveCommentFrom(@NotNull PsiComment comment) {
    if (comment.getTokenType() != GoParserDefinition.Lazy.LINE_COMMENT) return null;

    String text = comment.getText();
    if (!StringUtil.startsWith(text, COMMENT_START)) return null;

    // The "//go:" prefix holds no blank, so the first space or tab found ends the name.
    int spaceIndex = StringUtil.findFirst(text, ch -> ch == ' ' || ch == '\t');
    // Without a blank, everything after the prefix is the name and there are no arguments.
    if (spaceIndex == -1) return new GoDirectiveComment(text.substring(COMMENT_START.length()), Collections.emptyList());

    String name = text.substring(COMMENT_START.length(), spaceIndex);
    // Only the one separator character is dropped: "//go:embed  a" gives the argument " a"
    // starting at offset 11.
    String remainder = text.substring(spaceIndex + 1);
    // A trailing blank with nothing after it yields no argument rather than an empty one.
    return remainder.isEmpty() ? new GoDirectiveComment(name, Collections.emptyList())
                               : new GoDirectiveComment(name, Collections.singletonList(new GoDirectiveCommentArgument(remainder, spaceIndex + 1)));
  }

  /**
   * Applies the same two checks as directiveCommentFrom but builds no object.
   */
  public static boolean isDirectiveComment(@NotNull PsiComment comment) {
    return comment.getTokenType() == GoParserDefinition.Lazy.LINE_COMMENT && StringUtil.startsWith(comment.getText(), COMMENT_START);
  }
}
