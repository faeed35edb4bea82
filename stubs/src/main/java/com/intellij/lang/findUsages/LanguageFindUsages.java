// Stand-in for the host: the find usages provider registered for each language.
package com.intellij.lang.findUsages;

import com.intellij.lang.Language;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LanguageFindUsages {
  public static final LanguageFindUsages INSTANCE = new LanguageFindUsages();

  private final Map<Language, FindUsagesProvider> myProviders = new ConcurrentHashMap<>();

  private LanguageFindUsages() {
  }

  /** Registers the provider of a language (the host calls this for each one the descriptor names). */
  public static void register(@NotNull Language language, @NotNull FindUsagesProvider provider) {
    INSTANCE.myProviders.put(language, provider);
  }

  /** The provider of the language, or of the nearest base language that has one. */
  public @Nullable FindUsagesProvider forLanguage(@NotNull Language language) {
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      FindUsagesProvider provider = myProviders.get(l);
      if (provider != null) return provider;
    }
    return null;
  }
}
