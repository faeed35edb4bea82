// Stand-in for the host: LanguageExtension, the extension that a language (or its base language) registers under an extension point.
package com.intellij.lang;

import com.intellij.ide.plugins.PluginDescriptorLoader;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LanguageExtension<T> {
  private final String myEpName;

  public LanguageExtension(@NotNull String epName) {
    myEpName = epName;
  }

  /** The first extension registered with the language's id (or its base language's), or null. */
  public @Nullable T forLanguage(@NotNull Language language) {
    List<T> all = allForLanguage(language);
    return all.isEmpty() ? null : all.get(0);
  }

  /** The extensions registered with the language's id, then those of its base languages, in descriptor order. */
  @SuppressWarnings("unchecked")
  public @NotNull List<T> allForLanguage(@NotNull Language language) {
    List<T> result = new ArrayList<>();
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions(myEpName)) {
        if (l.getID().equals(extension.getAttribute("language")) && extension.getInstance() != null) result.add((T)extension.getInstance());
      }
    }
    return result;
  }
}
