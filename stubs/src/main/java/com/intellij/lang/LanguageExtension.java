// Stand-in for the host: LanguageExtension, the extension that a language (or its base language) registers under an extension point.
package com.intellij.lang;

import com.intellij.ide.plugins.PluginDescriptorLoader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LanguageExtension<T> {
  private final String myEpName;

  public LanguageExtension(@NotNull String epName) {
    myEpName = epName;
  }

  /** The first extension registered with the language's id (or its base language's), or null. */
  @SuppressWarnings("unchecked")
  public @Nullable T forLanguage(@NotNull Language language) {
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions(myEpName)) {
        if (l.getID().equals(extension.getAttribute("language")) && extension.getInstance() != null) return (T)extension.getInstance();
      }
    }
    return null;
  }
}
