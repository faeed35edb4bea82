/*
 * Recognizes `//go:embed` directive comments, splits their raw argument text into separate path
 * arguments, and turns each argument into file references for navigation and completion.
 * embedCommentFrom first lets the base class extract the directive, then parseEmbedComment
 * tokenizes its single raw argument with MyArgumentsLexer, which yields whitespace, quote
 * characters and runs of other text as tokens. The consume helpers share one lexer and each
 * advances it past what it accepts, so their call order decides how the text is split.
 * getReferences later skips wildcard patterns and strips quotes before building a
 * GoEmbedFileReferenceSet.
 */
package com.selradex.directiveComment;

import com.selradex.psi.impl.manipulator.GoStringManipulator;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.StringTokenizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoEmbedComment extends GoDirectiveComment {
  public static final String NAME = "embed";
  private static final String COMMENT_PREFIX = "//go:" + NAME;
  /**
   * Shared result for a directive with no usable argument text; its argument list is empty and
   * immutable.
   */
  private static final GoEmbedComment WITHOUT_ARGUMENTS = new GoEmbedComment(Collections.emptyList()); 

  public GoEmbedComment(@NotNull List<GoDirectiveCommentArgument> arguments) {
    super(NAME, arguments);
  }

  @Nullable
  public static GoEmbedComment embedCommentFrom(@NotNull PsiComment comment) {
    GoDirectiveComment directiveComment = directiveCommentFrom(comment);
    // Other directive names give null, and so does an argument list that parseEmbedComment finds
    // malformed.
    if (directiveComment != null && NAME.equals(directiveComment.getName())) return parseEmbedComment(directiveComment);
    return null;
  }

  public static boolean isEmbedComment(@NotNull CharSequence commentText) {
    // Only the text prefix is checked; nothing is parsed here.
    return StringUtil.startsWith(commentText, COMMENT_PREFIX);
  }

  @NotNull
  public static List<FileReference> getReferences(@NotNull PsiComment comment, @NotNull GoDirectiveCommentArgument argument) {
    // A pattern cannot name a single file, so it gets no references at all.
    if (hasWildcards(argument)) return Collections.emptyList();
    GoDirectiveCommentArgument unquoted = unquote(argument);
    FileReferenceSet referenceSet = new GoEmbedFileReferenceSet(comment, unquoted, !argument.equals(unquoted));
    return Arrays.asList(referenceSet.getAllReferences());
  }

  public static boolean hasWildcards(@NotNull GoDirectiveCommentArgument argument) {
    return StringUtil.containsAnyChar(argument.getText(), "*?[^]\\");
  }

  @NotNull
  public static GoDirectiveCommentArgument unquote(@NotNull GoDirectiveCommentArgument argument) {
    String text = argument.getText();
    String unquoted = GoStringManipulator.unquote(text);
    // When unquoting dropped characters, the start offset moves past the opening quote so
    // reference ranges still line up with the comment text; otherwise the same instance comes
    // back, which getReferences reads as a bare argument.
    return text.length() != unquoted.length() ? new GoDirectiveCommentArgument(unquoted, argument.getStartOffset() + 1) : argument;
  }

  /**
   * Splits the single raw directive argument into whitespace-separated, optionally quoted arguments.
   * Returns null if the arguments are malformed.
   */
  @Nullable
  private static GoEmbedComment parseEmbedComment(@NotNull GoDirectiveComment directiveComment) {
    // getOnlyItem gives null unless there is exactly one raw argument, so both none and several
    // become a comment without arguments.
    GoDirectiveCommentArgument argument = ContainerUtil.getOnlyItem(directiveComment.getArguments());
    if (argument == null) return WITHOUT_ARGUMENTS;
    MyArgumentsLexer lexer = new MyArgumentsLexer(argument.getText());
    List<GoDirectiveCommentArgument> arguments = new ArrayList<>();
    // Lexer offsets are relative to the raw argument text; adding this start places each produced
    // argument at its position in the comment.
    int initialOffset = argument.getStartOffset();

    consumeWhitespaces(lexer);
    if (lexer.getCurrentToken() == null) return WITHOUT_ARGUMENTS;

    GoDirectiveCommentArgument embedArgument = consumeArgument(lexer, initialOffset);
    // A bare token is tried before a quoted one; whichever matches advances the lexer.
    embedArgument = embedArgument != null ? embedArgument : consumeQuotedArgument(lexer, initialOffset);
    if (embedArgument == null) return null;
    arguments.add(embedArgument);

    // Each further argument must follow whitespace. For `a "b c"` the tokens a, space, quote, b,
    // space, c, quote give "a" at 0 and the quoted "b c" at 2.
    while (lexer.getCurrentToken() != null && consumeWhitespaces(lexer)) {
      embedArgument = consumeArgument(lexer, initialOffset);
      embedArgument = embedArgument != null ? embedArgument : consumeQuotedArgument(lexer, initialOffset);
      // Null here means the whitespace ran to the end of the text, so trailing blanks are
      // accepted.
      if (embedArgument == null) {
        break;
      }
      else {
        arguments.add(embedArgument);
      }
    }

    // Leftover text not separated by whitespace, as in `a"b"` or `"a"b`, makes the whole comment
    // malformed.
    if (lexer.getCurrentToken() != null && !consumeWhitespaces(lexer)) return null;

    return new GoEmbedComment(arguments);
  }

  /**
   * Returns whether at least one whitespace token was skipped; callers use that as the separator
   * check between arguments.
   */
  private static boolean consumeWhitespaces(@NotNull MyArgumentsLexer lexer) {
    boolean consumed = false;
    while (lexer.getCurrentToken() != null && isWhitespace(lexer.getCurrentToken())) {
      consumed = true;
      lexer.advance();
    }
    return consumed;
  }

  private static boolean isWhitespace(@Nullable String token) {
    return " ".equals(token) || "\t".equals(token);
  }

  @Nullable
  private static GoDirectiveCommentArgument consumeArgument(@NotNull MyArgumentsLexer lexer, int offsetShift) {
    String token = lexer.getCurrentToken();
    // Because the tokenizer splits at every delimiter, a bare argument is exactly one token.
    if (token != null && !isWhitespace(token) && !isQuote(token)) {
      int offset = lexer.getTokenStartOffset();
      lexer.advance();
      return new GoDirectiveCommentArgument(token, offsetShift + offset);
    }
    return null;
  }

  private static boolean isQuote(@Nullable String token) {
    return "\"".equals(token) || "`".equals(token);
  }

  @Nullable
  private static GoDirectiveCommentArgument consumeQuotedArgument(@NotNull MyArgumentsLexer lexer, int offsetShift) {
    String token = lexer.getCurrentToken();
    if (token != null && isQuote(token)) {
      StringBuilder argument = new StringBuilder(token);
      int offset = lexer.getTokenStartOffset();
      lexer.advance();

      // Everything up to the next quote of either kind is kept verbatim, spaces included, so a
      // backtick can close an argument opened with a double quote.
      while (lexer.getCurrentToken() != null && !isQuote(lexer.getCurrentToken())) {
        argument.append(lexer.getCurrentToken());
        lexer.advance();
      }

      // With no closing quote the argument runs to the end of the text and is still returned.
      if (lexer.getCurrentToken() != null) {
        argument.append(lexer.getCurrentToken());
        lexer.advance();
      }

      return new GoDirectiveCommentArgument(argument.toString(), offsetShift + offset);
    }
    return null;
  }

  private static class MyArgumentsLexer {
    @NotNull private final StringTokenizer myTokenizer;
    @Nullable private String myCurrentToken;
    
    MyArgumentsLexer(@NotNull String text) {
      // With delimiters returned, each space, tab, double quote and backtick is its own
      // one-character token, and each run of other characters is one token.
      myTokenizer = new StringTokenizer(text, " \t\"`", true);
      // Primes the first token so getCurrentToken is valid right after construction; null means
      // the text is used up.
      advance();
    }

    void advance() {
      myCurrentToken = myTokenizer.hasMoreTokens() ? myTokenizer.nextToken() : null;
    }

    @Nullable
    String getCurrentToken() {
      return myCurrentToken;
    }
    
    int getTokenStartOffset() {
      if (myCurrentToken == null) throw new IllegalStateException("Current token is null");
      // The tokenizer position sits just past the returned token, so for "ab cd" after reading
      // "cd" the start is 5 minus 2, which is 3.
      return myTokenizer.getCurrentPosition() - myCurrentToken.length();
    }
  }
}
