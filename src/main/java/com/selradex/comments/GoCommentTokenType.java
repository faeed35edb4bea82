/*
 * Kinds of token that a Go comment's text is split into.
 */
package com.selradex.comments;

public enum GoCommentTokenType {
  SPACE, WORD, PUNCTUATION, URL, WORD_CHAIN
}
