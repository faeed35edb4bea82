/*
 * Defines a Go regular-expression dialect of the platform's RegExp language, shared through one
 * instance.
 */
package com.selradex.regexp;

import com.intellij.lang.Language;

import org.intellij.lang.regexp.RegExpLanguage;

public final class GoRegExpLanguage extends Language {
  public static final GoRegExpLanguage INSTANCE = new GoRegExpLanguage();

  private GoRegExpLanguage() {
    super(RegExpLanguage.INSTANCE, "GoRegExp");
  }
}
