package com.selradex;

import com.intellij.lang.Language;

public final class GoLanguage extends Language {
  public static final GoLanguage INSTANCE = new GoLanguage();

  private GoLanguage() {
    // Language ID "go"; the file type, parser definition and all element types refer to it.
    super("go");
  }
}
