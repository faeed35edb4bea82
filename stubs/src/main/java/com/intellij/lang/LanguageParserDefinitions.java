// Stand-in for the host: the parser definition registered for each language.
package com.intellij.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LanguageParserDefinitions {
  public static final LanguageParserDefinitions INSTANCE = new LanguageParserDefinitions();

  private final Map<Language, ParserDefinition> myDefinitions = new ConcurrentHashMap<>();

  private LanguageParserDefinitions() {
  }

  /** Registers the parser definition of a language (the host calls this for each one the descriptor names). */
  public static void register(@NotNull Language language, @NotNull ParserDefinition definition) {
    INSTANCE.myDefinitions.put(language, definition);
  }

  /** The definition of the language, or of the nearest base language that has one. */
  @Nullable
  public ParserDefinition forLanguage(@NotNull Language language) {
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      ParserDefinition definition = myDefinitions.get(l);
      if (definition != null) return definition;
    }
    return null;
  }
}
