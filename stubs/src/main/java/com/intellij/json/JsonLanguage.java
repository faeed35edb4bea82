// Stand-in for the host: JsonLanguage, the JSON language of the host's JSON support (with its parser).
package com.intellij.json;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;

public final class JsonLanguage extends Language {
  public static final JsonLanguage INSTANCE = new JsonLanguage();

  static {
    LanguageParserDefinitions.register(INSTANCE, new JsonParserDefinition());
  }

  private JsonLanguage() {
    super("JSON");
  }
}
