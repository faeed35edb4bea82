/*
 * Highlights Go regular expressions by reusing the platform's RegExp highlighter, bound to the Go
 * regexp language.
 */
package com.selradex.regexp;

import org.intellij.lang.regexp.RegExpSyntaxHighlighterFactory;

public class GoRegExpSyntaxHighlighterFactory extends RegExpSyntaxHighlighterFactory {
  public GoRegExpSyntaxHighlighterFactory() {
    super(GoRegExpLanguage.INSTANCE);
  }
}
