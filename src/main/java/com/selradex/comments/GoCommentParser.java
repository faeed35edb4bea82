/*
 * Regroups lexer tokens into larger comment tokens. A word equal to a URL prefix that starts a URL
 * match becomes one URL token. Words joined by dots become a chain token holding each word's range
 * relative to the chain start. A doubled backquote or quote becomes one punctuation token.
 * Lookahead reads lexer tokens and then restores the lexer offset, so after each getNext the
 * shared lexer offset sits just past the returned token.
 */
package com.selradex.comments;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.URLUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoCommentParser {
  /**
   * Compared with a whole WORD token, so "https" qualifies but "httpsx" does not.
   */
  private final Set<String> URL_PREFIXES = Set.of(
    "mailto", "http", "https", "ftp", "ftps", "news", "www"
  );
  private final String myText;
  private final GoCommentLexer myLexer;

  public GoCommentParser(@NotNull String text) {
    myText = text;
    myLexer = new GoCommentLexer(myText);
  }

  /**
   * A null neighbour, meaning the start or end of the text, counts as a boundary.
   */
  public boolean isStrongWordBoundary(@Nullable GoCommentToken t) {
    if (t == null) {
      return true;
    }
    if (t.getType() == GoCommentTokenType.SPACE) {
      return true;
    }
    // only '(', '*' and '&' count as boundaries among punctuation
    if (t.getType() == GoCommentTokenType.PUNCTUATION) {
      var tokenText = t.getRange().subSequence(myText);
      return StringUtil.equals(tokenText, "(") || StringUtil.equals(tokenText, "*") || StringUtil.equals(tokenText, "&");
    }
    return false;
  }

  @Nullable
  public GoCommentToken getNext() {
    final GoCommentToken token = myLexer.getNext();
    if (token == null) return null;
    if (token.getType() == GoCommentTokenType.SPACE) {
      return token;
    }
    final int tokenStart = token.getRange().getStartOffset();
    final String tokenText = token.getRange().substring(myText);
    if (token.getType() == GoCommentTokenType.WORD) {
      String url = getUrl(tokenText, tokenStart);
      if (url != null) {
        // Moves the lexer past the whole URL so its dots and slashes are not lexed again as
        // separate tokens.
        myLexer.setOffset(tokenStart + url.length());
        return new GoCommentToken(GoCommentTokenType.URL, TextRange.from(tokenStart, url.length()));
      }
      final List<TextRange> wordRanges = consumeWordChain(token);
      if (wordRanges.size() > 1) {
        // Chain ranges are relative to the chain start, so shifting the last one right gives the
        // absolute end. For "a.bc" at offset 10 the ranges are [0,1) and [2,4), and the end is 14.
        int chainEndOffset = ContainerUtil.getLastItem(wordRanges).shiftRight(token.getRange().getStartOffset()).getEndOffset();
        return new GoWordChainCommentToken(new TextRange(tokenStart, chainEndOffset), wordRanges);
      }
      return token;
    }
    else {
      assert token.getType() == GoCommentTokenType.PUNCTUATION;
      // a doubled ` or ' is merged into one punctuation token
      if ("`".equals(tokenText) || "'".equals(tokenText)) {
        // The offset is saved so that a non-matching lookahead can be undone. For "``x" the two
        // backquotes at 0 and 1 merge into [0,2), while "`x" rewinds and returns the single
        // backquote.
        final int offset = myLexer.getOffset();
        final GoCommentToken next = myLexer.getNext();
        if (next != null && next.getType() == GoCommentTokenType.PUNCTUATION && tokenText.equals(next.getRange().substring(myText))) {
          return new GoCommentToken(GoCommentTokenType.PUNCTUATION, new TextRange(tokenStart, myLexer.getOffset()));
        }
        else {
          myLexer.setOffset(offset);
        }
      }
    }
    return token;
  }

  @Nullable
  private String getUrl(@NotNull String tokenText, int tokenStart) {
    if (URL_PREFIXES.contains(tokenText)) {
      // lookingAt anchors the match at the word's start, and the matched text may run well past
      // the word itself.
      final Matcher matcher = URLUtil.URL_PATTERN.matcher(myText.substring(tokenStart));
      if (matcher.lookingAt()) {
        return matcher.group();
      }
    }
    return null;
  }

  @NotNull
  private List<TextRange> consumeWordChain(@NotNull GoCommentToken firstWord) {
    final List<TextRange> wordRanges = new ArrayList<>();
    int chainStartOffset = firstWord.getRange().getStartOffset();
    GoCommentToken word = firstWord;
    int lastWordEnd;
    while (true) {
      wordRanges.add(word.getRange().shiftLeft(chainStartOffset));
      // Recorded before the dot and the next word are read. For "a.b." the chain is [0,1),[2,3),
      // the final dot is followed by null, and the lexer rewinds to 3 so that dot stays for the
      // next call.
      lastWordEnd = myLexer.getOffset();
      final GoCommentToken dot = myLexer.getNext();
      word = myLexer.getNext();
      if (isDotWord(dot, word)) {
        //noinspection UnnecessaryContinue
        continue;
      }
      else {
        break;
      }
    }
    myLexer.setOffset(lastWordEnd);
    return wordRanges;
  }

  @Contract("null,_->false; _,null->false")
  private boolean isDotWord(@Nullable GoCommentToken token1, @Nullable GoCommentToken token2) {
    return token1 != null && token1.getType() == GoCommentTokenType.PUNCTUATION && ".".equals(token1.getRange().substring(myText)) &&
           token2 != null && token2.getType() == GoCommentTokenType.WORD;
  }
}
